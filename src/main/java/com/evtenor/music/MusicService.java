/*
 * Bound service, reached through MyBinder, that plays the static url on its own MediaPlayer and
 * reports its state through EventCenter. The constructor prepares asynchronously and sends
 * AUDIO_STATUS with object 1, and onPrepared starts playback and sends status 2. Completion sends
 * AUDIO_FINISH and clears the stored play state and URL. An AUDIO_PLAY_CLOSE event calls stop(),
 * after which playOrPause prepares the player again before playing.
 */
package com.evtenor.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.utils.MyUserUtil;

public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
		EventUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * Static, so it must be assigned, directly or through setUrl, before the service is created,
	 * because the constructor reads it.
	 */
	public static String url; // 音乐的uri
	public static String title;
	public static String icon;
	public static String name;
	public static String descript;
	public static String announcer;
	public static String author;
	public MediaPlayer mediaPlayer;

	public boolean tag = false;
	private boolean stopped = false;
	public MyBinder binder = new MyBinder();

	/**
	 * Runs before onCreate; a null url makes setDataSource throw, which is caught and leaves the
	 * player unprepared.
	 */
	public MusicService() {
		EventCenter.addEventUpdateListener(Source.AUDIO_PLAY_CLOSE, this);
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
			Event event = new Event();
			event.setId(Source.AUDIO_STATUS);
			event.setObject(1);
			EventCenter.dispatch(event);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setLooping(false);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * OnPrepared 设置成功后，触发后，调用prepare后触发 开始播放音乐
	 */
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		Event event = new Event();
		event.setId(Source.AUDIO_STATUS);
		event.setObject(2);
		EventCenter.dispatch(event);
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {

		case Source.AUDIO_PLAY_CLOSE: // 关闭播放器
			stop();
			break;
		default:
			break;
		}

	}

	public void onCompletion(MediaPlayer mp) {

		Event event = new Event();
		event.setId(Source.AUDIO_FINISH);
		EventCenter.dispatch(event);
		MyUserUtil.setMediaIsPlay(false);// 将播放状态设置成false
		MyUserUtil.setAudioUrl("");
	}

	public void playOrPause() {
		// 不播放就播放，播放就暂停
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			MyUserUtil.setMediaIsPlay(false);// 将播放状态设置成false
		} else {
			// A stopped MediaPlayer must be prepared again before start, so the stopped flag
			// routes it through prepareAsync, and onPrepared then starts it.
			if (stopped) {
				stopped = false;
				mediaPlayer.prepareAsync();
			} else {
				mediaPlayer.start();
			}
			MyUserUtil.setMediaIsPlay(true);// 将播放状态设置成true
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			// 停止正在播放的任务
			mediaPlayer.stop();
			stopped = true;

		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		MusicService.url = url;
	}

	/**
	 * Lets a bound client call playOrPause and stop on this instance directly.
	 */
	public class MyBinder extends Binder {

		public MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener(Source.AUDIO_PLAY_CLOSE, this);
		// Releases the player and nulls the field; stop() checks for null before touching it.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion, so an error also sends AUDIO_FINISH
		// and clears the stored state.
		return false;
	}

}
