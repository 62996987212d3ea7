/*
 * Plays one audio track through a bound MusicService and shows its progress. On start it copies
 * the launching intent's extras (Uri, Title, Author, Name, Icon, Announcer, Descript) into
 * MusicService's static fields, then starts and binds the service and loads a cover image into a
 * round view that spins while audio plays. When the service connects, it fills in the times,
 * starts the spin and posts a runnable that polls the player every 200 ms to update the SeekBar
 * and time labels. The play/pause button and the AUDIO_STATUS and AUDIO_FINISH events all switch
 * the shared musicService.tag flag, the button icon and the animator, with tag1 and tag2 tracking
 * whether the animator and the polling have started. onDestroy unregisters the listeners, stops
 * polling and unbinds.
 */
package com.evtenor.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.music.MusicService;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.facebook.rebound.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 详情中班课音乐播放界面
 * 
 */
public class MusicPlayActivity2 extends HFBaseActivity implements
		View.OnClickListener, EventUpdateListener {

	/**
	 * TAG值
	 */
	private String TAG = getClass().getSimpleName();

	@Override
	public int layoutResID() {
		return R.layout.activity_music_play;
	};

	TextView tvAuthor;
	TextView tvAnnouncer;
	TextView mDescript;
	private ImageButton btnPlayOrPause;
	private SeekBar seekBar;
	/**
	 * Formats millisecond positions as minutes and seconds, so 125000 ms shows as "02:05"; the
	 * hour part is not displayed.
	 */
	private SimpleDateFormat time = new SimpleDateFormat("mm:ss");
	{
		// UTC is needed because the millisecond count is formatted as an elapsed time; a device
		// zone with a half-hour offset would otherwise add 30 to the minutes shown.
		time.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	private TextView musicTime;
	private TextView musicTotal;
	private TextView musicStatus;

	/**
	 * Becomes true after the first animator.start(); from then on, the code calls resume() so the
	 * cover keeps its angle instead of restarting from 0°.
	 */
	private boolean tag1 = false;
	/**
	 * Becomes true once the button or an event has posted the polling runnable, so those paths
	 * post it only once.
	 */
	private boolean tag2 = false;

	@Override
	public void initView() {
		findViewById();
		// myListener builds the animator that onServiceConnected, the button and update() later
		// start or pause, so it must have run before any of them touches the animator.
		HFApplication.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bindServiceConnection();

				myListener();
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only drags by the user seek the player; the polling runnable's own setProgress
				// calls arrive with fromUser false and so do not feed back into seekTo. Progress
				// is in milliseconds because the max is set to the duration.
				if (fromUser == true) {
					musicService.mediaPlayer.seekTo(progress);
				}
			}
		});
	}

	private String url = "";
	private MusicService musicService;
	private HFinalBitmap mFinalBitmap;
	/**
	 * Holds the live service reference. musicService stays null until onServiceConnected and
	 * becomes null again on disconnect, and the click listener checks this before acting.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			musicService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			musicService = ((MusicService.MyBinder) service).getService();
			Log.e("musicService", "" + (musicService + ""));
			musicTotal.setText(time.format(musicService.mediaPlayer
					.getDuration())); // 设置歌曲总时间
			HFApplication.getInstance().runOnUiThread(new Runnable() {

				@TargetApi(19)
				@Override
				public void run() {
					if (musicService != null) {
						// Marks the service as playing, so the next button press takes the pause
						// branch.
						musicService.tag = true;
						Log.e(TAG,
								"musicService!=null" + "musicService!=null"
										+ "musicService!=null"
										+ "musicService!=null"
										+ "musicService!=null"
										+ "musicService!=null"
										+ "musicService!=null"
										+ "musicService!=null");
						if (musicService.mediaPlayer != null) {
							musicTime.setText(time.format(musicService.mediaPlayer
									.getCurrentPosition())); // 设置歌曲当前播放时间
							if (!tag1) {
								animator.start();
								tag1 = true;
							} else {
								animator.resume();
							}
							// 开始定时刷新播放进度
							handler.post(runnable);
						}

						btnPlayOrPause.setImageResource(R.drawable.btn_pause);
						musicStatus.setText("播放");
					}

				}
			});
		}
	};

	/**
	 * Starting the service before binding keeps it running after onDestroy unbinds; it then stops
	 * only through the stopService branch in onDestroy.
	 */
	private void bindServiceConnection() {
		Log.e(TAG, "bindServiceConnection");
		Intent intent = new Intent(this, MusicService.class);
		startService(intent);
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	private ObjectAnimator animator;
	private void findViewById() {
		// Registered here and removed in onDestroy; without removal, EventCenter would keep
		// calling update() on a destroyed screen.
		EventCenter.addEventUpdateListener(Source.AUDIO_STATUS, this);
		EventCenter.addEventUpdateListener(Source.AUDIO_FINISH, this);
		mFinalBitmap = HFinalBitmap.create(HFApplication.getContext());
		tvAuthor = (TextView) findViewById(R.id.tv_autuor);
		tvAnnouncer = (TextView) findViewById(R.id.tv_announcer);
		mDescript = (TextView) findViewById(R.id.tv_descript);
		musicTime = (TextView) findViewById(R.id.tv_start);
		musicTotal = (TextView) findViewById(R.id.tv_end);

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		btnPlayOrPause = (ImageButton) findViewById(R.id.ib_play);
		musicStatus = (TextView) findViewById(R.id.tv_play_status);
		// The extras go into static fields that the service shares. myListener later reads icon
		// from them, and update() reads url.
		MusicService.url = getIntent().getStringExtra("Uri");
		MusicService.title = getIntent().getStringExtra("Title");
		MusicService.author = getIntent().getStringExtra("Author");
		MusicService.name = getIntent().getStringExtra("Name");
		MusicService.icon = getIntent().getStringExtra("Icon");
		MusicService.announcer = getIntent().getStringExtra("Announcer");
		MusicService.descript = getIntent().getStringExtra("Descript");
		Log.e(TAG, "url=======================" + MusicService.url);
		tvAuthor.setText(MusicService.author);
		tvAnnouncer.setText(MusicService.announcer);
		mDescript.setText("描述:" + MusicService.descript);
		setTitleText(MusicService.name);
		// This flag decides, in onDestroy, whether the service is stopped. Setting it true here
		// means leaving the screen keeps playback going unless something else clears it.
		MyUserUtil.setMediaIsPlay(true);
	}

	// 更新歌曲的播放时间
	public Handler handler = new Handler();
	// 更新歌曲播放时间的方法
	public Runnable runnable = new Runnable() {
		// Each tick reads the player's position and duration, then reschedules itself. For
		// example, a position of 65000 ms shows "01:05" and moves the bar to 65000. It needs
		// musicService to be bound, and it keeps running until onDestroy removes it.
		@Override
		public void run() {
			// 更新显示的文字（时间）
			musicTime.setText(time.format(musicService.mediaPlayer
					.getCurrentPosition()));
			// 更新bar的位置（这个位置也就是歌曲当前播放的位置）
			seekBar.setProgress(musicService.mediaPlayer.getCurrentPosition());
			// 根据歌曲的播放进度设置 seekBar总的进度
			seekBar.setMax(musicService.mediaPlayer.getDuration());
			musicTotal.setText(time.format(musicService.mediaPlayer
					.getDuration()));
			// Self-rescheduling is what makes this a 200 ms loop; a single handler.post starts it.
			handler.postDelayed(runnable, 200);
		}
	};

	@Override
	public void onClick(View arg0) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Loads the cover, builds the rotation animator and wires the play/pause button. The icon is
	 * looked up in the memory cache first; failing that, a numeric icon is treated as a resource
	 * id and turned into a 200×200 download URL, and any other text is passed to ImageLoader as
	 * is.
	 */
	private void myListener() {
		RoundImageView avatar = (RoundImageView) findViewById(R.id.iv_pic);

		if (!TextUtils.isEmpty(MusicService.icon)) {
			Bitmap bip = HFinalBitmap.getBitmapFromMemoryCache(MusicService.icon);
			if (bip != null) {
				avatar.setImageBitmap(bip);
			} else {
				String imageUrl = MusicService.icon;
				try {
					imageUrl = ResManager.getDownLoadUrl(
							ResUrlType.CLASS_GET,
							Integer.parseInt(MusicService.icon), 200, 200);
				} catch (NumberFormatException e) {
					// 非资源id时直接使用原地址
				}
				ImageLoader.getInstance().displayImage(imageUrl, avatar);
			}
		} else {
			avatar.setImageDrawable(getResources().getDrawable(
					R.drawable.hf_defult_head));
		}

		// One full turn every 10 s at constant speed, repeating without end; pause() keeps the
		// current angle for resume().
		animator = ObjectAnimator.ofFloat(avatar, "rotation",
				0f,
				360f
				);
		animator.setDuration(10000);
		animator.setInterpolator(new LinearInterpolator());
		animator.setRepeatCount(ValueAnimator.INFINITE);
		btnPlayOrPause.setOnClickListener(new View.OnClickListener() {

			@TargetApi(19)
			@Override
			public void onClick(View v) {

				// Clicks before the service is bound are ignored.
				if (musicService == null) {
					return;
				}
				if (musicService.mediaPlayer != null) {
					seekBar.setProgress(musicService.mediaPlayer
							.getCurrentPosition()); // 设置当前歌曲的位置
					seekBar.setMax(musicService.mediaPlayer.getDuration()); // 设置seekbar的最大值
				}

				// A false tag means playback is not running, so this branch shows the pause icon,
				// asks the service to toggle and starts or resumes the spin. The else branch does
				// the reverse and stops the spin.
				if (!musicService.tag) {
					btnPlayOrPause.setImageResource(R.drawable.btn_pause);
					musicStatus.setText("播放");
					musicService.playOrPause();
					musicService.tag = true;
					if (!tag1) {
						animator.start();
						tag1 = true;
					} else {
						animator.resume();
					}
				} else {

					btnPlayOrPause.setImageResource(R.drawable.btn_play);
					musicStatus.setText("暂停");
					musicService.playOrPause();
					animator.pause();
					musicService.tag = false;
				}
				if (!tag2) {
					// 开始定时刷新播放进度
					handler.post(runnable);
					tag2 = true;
				}
			}
		});

	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case Source.AUDIO_STATUS:
			// The event carries an Integer status. A value of 1 shows the loading text; any other
			// value is treated as playback having begun.
			final int status = (Integer) event.getObject();
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@TargetApi(19)
				@Override
				public void run() {
					if (status == 1) {
						musicStatus.setText("音频加载中...");
					} else {
						if (musicService.mediaPlayer != null) {
							// 设置当前歌曲的位置
							seekBar.setProgress(musicService.mediaPlayer
									.getCurrentPosition());
							// 设置seekbar的最大值
							seekBar.setMax(musicService.mediaPlayer
									.getDuration());
						}
						btnPlayOrPause.setImageResource(R.drawable.btn_pause);
						musicStatus.setText("播放");
						MyUserUtil.setMediaIsPlay(true);
						musicService.tag = true;
						if (!tag1) {
							animator.start();
							tag1 = true;
						} else {
							animator.resume();
						}
						// Records the URL now playing, taken from the static field set in
						// findViewById.
						MyUserUtil.setAudioUrl(MusicService.url);
						if (!tag2) {
							// 开始定时刷新播放进度
							handler.post(runnable);
							tag2 = true;
						}

					}
				}
			});
			break;
		case Source.AUDIO_FINISH:
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@TargetApi(19)
				@Override
				public void run() {

					// On completion, the button returns to the play icon and the tag to false, so
					// the next click calls playOrPause again.
					musicStatus.setText("播放完成");
					btnPlayOrPause.setImageResource(R.drawable.btn_play);
					animator.pause();
					musicService.tag = false;
					if (!tag2) {
						// 开始定时刷新播放进度
						handler.post(runnable);
						tag2 = true;
					}

				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Polling is removed before unbinding, because the runnable dereferences musicService on every
	 * tick.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventCenter.removeListener(Source.AUDIO_STATUS, this);
		EventCenter.removeListener(Source.AUDIO_FINISH, this);
		handler.removeCallbacks(runnable);
		unbindService(serviceConnection);
		// The service and player are stopped only when the shared media-play flag is false;
		// otherwise playback continues in the started service after the screen closes.
		if (!MyUserUtil.isMediaIsPlay()) {
			Intent intent = new Intent(this, MusicService.class);
			stopService(intent);
			musicService.stop();
			MyUserUtil.setMediaIsPlay(false);
		}
	}
}
