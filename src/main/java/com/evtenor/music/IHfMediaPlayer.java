/*
 * Singleton front end for the UI. Start launches HfMediaService with a URI and posts the
 * notification, pause acts directly on the shared HfMediaPlayer, and Stop and Reset send
 * CLOSE_MEDIAPLAYER to the service. A one-second Timer has a Handler refresh the elapsed and total
 * time labels and the seek bar while audio plays and the bar isn't pressed. The bar's range is set
 * in milliseconds when CAN_SEEK_TO arrives, and releasing a drag seeks there. SetSeekBar,
 * SetStartTime and SetEndTime must be called before playback, because the timer and handler use
 * those views.
 */
package com.evtenor.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;

import java.util.Timer;
import java.util.TimerTask;

public final class IHfMediaPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		EventUpdateListener {

	HfMediaPlayer mplayer;
	private static IHfMediaPlayer sInstance;
	private Context mContext;
	private HfMediaNotification mNotify;
	private String TAG = getClass().getSimpleName();
	private SeekBar seekBar;
	private TextView endTime;
	private TextView startTime;
	private Timer mTimer = new Timer();
	private boolean isSeekBarChanging;
	/**
	 * Runs on the Timer's background thread, so it only posts message 0, and the view updates
	 * happen in handler.
	 */
	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			if (mplayer == null) {
				return;
			}
			// 如果正在播放音乐，并且进度条没有被拖动，就发送消息

			if (mplayer.isPlaying() && !seekBar.isPressed()) {
				handler.sendEmptyMessage(0);

			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			/** 注意，一定要使用getCurrentPosition()来获取当前播放时间，不要自己写int currentTime; currentTime += 1000; **/

			int currentTime = mplayer.getCurrentPosition(); // 当前可播放的毫秒数

			/** 注意，一定要使用getDuration()方法来获取总时间，不要自己写int totalTime; currentTime += 1000; **/

			int totalTime = mplayer.getDuration(); // 返回当前文件播放的总时间毫秒数
			// Milliseconds are cut to whole seconds before formatting: 125900 ms becomes 125 s,
			// shown as "02:05".
			startTime.setText(calculateTime(currentTime / 1000));
			endTime.setText(calculateTime(totalTime / 1000));
			// Skipped while the user drags, so the refresh doesn't pull the thumb out from under
			// the finger.
			if (!isSeekBarChanging) {
				seekBar.setProgress(mplayer.getCurrentPosition());
			}
		};
	};

	IHfMediaPlayer(Context context) {
		mContext = context;
		mNotify = HfMediaNotification.getInstance(mContext);
		// Listening for CAN_SEEK_TO lets update size the seek bar once the service's player is
		// prepared.
		EventCenter.addEventUpdateListener(Source.CAN_SEEK_TO, this);
		try {
			mplayer = HfMediaPlayer.getInstance();
			mplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mplayer.setOnBufferingUpdateListener(this);
			mplayer.setOnPreparedListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// First run at once, then every 1000 ms for as long as the singleton lives.
		mTimer.schedule(timerTask, 0, 1000);
	}

	public synchronized static IHfMediaPlayer getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new IHfMediaPlayer(context.getApplicationContext());
		}

		return sInstance;
	}

	/**
	 * A null uri does nothing; otherwise the service is started and the notification is posted
	 * showing the pause icon.
	 */
	public void Start(String uri) {
		if (uri != null) {
			Intent mIntent = new Intent(mContext, HfMediaService.class);
			mIntent.putExtra("uri", uri);
			mContext.startService(mIntent);
			mNotify.SetUri(uri);
			mNotify.showNotify(true, true);
		}
	}

	/**
	 * Stop and Reset both only send CLOSE_MEDIAPLAYER, and HfMediaService stops its player in
	 * response.
	 */
	public void Stop() {
		Event event = new Event();
		event.setId(Source.CLOSE_MEDIAPLAYER);
		EventCenter.dispatch(event);
	}

	public void Reset() {
		Event event = new Event();
		event.setId(Source.CLOSE_MEDIAPLAYER);
		EventCenter.dispatch(event);
	}

	/**
	 * Pauses the shared player in place; resuming goes through Start, and the service then resumes
	 * the player it holds.
	 */
	public void pause() {
		if (mplayer != null)
			if (mplayer.isPlaying()) {
				mplayer.pause();// 暂停播放
			}
	}

	public void SetSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
		this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// 手滑动的时候
				isSeekBarChanging = true;
			}

			@Override
			// 手离开seekBar的时候
			public void onStopTrackingTouch(SeekBar seekBar) {
				// 跳到SeekBar的位置
				isSeekBarChanging = false;
				// Progress is in milliseconds because update sets the max to getDuration(), so it
				// passes straight to seekTo.
				mplayer.seekTo(seekBar.getProgress());
				startTime.setText(calculateTime(mplayer.getCurrentPosition() / 1000));

			}

			// 当值发生改变的时候会有回调
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

	}

	public void SetEndTime(TextView endTime) {
		this.endTime = endTime;

	}

	public void SetStartTime(TextView startTime) {
		this.startTime = startTime;
	}

	/**
	 * 格式化时间，本方法将秒转化为分秒
	 */
	public String calculateTime(int time) {
		// Splits seconds into minutes and seconds and pads each with a leading zero below 10: 600
		// gives "10:00", 125 gives "02:05", 59 gives "00:59", and 3725 gives "62:05" because
		// minutes are not rolled into hours.
		if (time >= 60) {
			int m;
			int s;
			if (time % 60 == 0) {
				m = time / 60;
				if (m >= 0 && m < 10) {
					return "0" + m + ":00";
				} else {
					return m + ":00";
				}
			} else {
				m = time / 60;
				s = time % 60;
				if ((m >= 0 && m < 10) && (s >= 0 && s < 10)) {
					return "0" + m + ":0" + s;
				} else if (m >= 0 && m < 10) {
					return "0" + m + ":" + s;
				} else if (s >= 0 && s < 10) {
					return m + ":0" + s;
				} else {
					return m + ":" + s;
				}
			}

		} else if (time < 60) {
			if (time >= 0 && time < 10) {
				return "00:0" + time;
			} else {
				return "00:" + time;
			}
		}
		return null;

	}

	/**
	 * These three forward to the notification and show only on its next showNotify.
	 */
	public void SetAuthor(String author) {
		mNotify.SetAuthor(author);
	}

	public void SetInfo(String info) {
		mNotify.SetInfo(info);

	}

	public void SetIcon(String iconUri) {
		mNotify.SetIcon(iconUri);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The long cast keeps max times percent from overflowing int: a max of 240000 at 50
		// percent gives 120000.
		seekBar.setSecondaryProgress((int) ((long) seekBar.getMax() * percent / 100));
		try {
			// Divides by getDuration(), so a zero duration throws ArithmeticException, which is
			// caught below; the result is only logged.
			int currentProgress = seekBar.getMax()
					* mplayer.getCurrentPosition() / mplayer.getDuration();
			Log.e(currentProgress + "% play", percent + " buffer");
		} catch (ArithmeticException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts playback once the shared player is prepared, but only if this is still the
		// registered prepared listener.
		mplayer.start();
		Log.e("mediaPlayer", "onPrepared");
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {

		case Source.CAN_SEEK_TO:
			// Setting the max to the duration in milliseconds makes progress and seekTo use the
			// same units.
			int totalTime = mplayer.getDuration(); // 返回当前文件播放的总时间毫秒数
			seekBar.setMax(totalTime);
			break;
		default:
			break;
		}
	}
}
