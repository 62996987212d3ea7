/*
 * Wraps a single MediaPlayer that plays either a raw resource or a file path. Playback starts from
 * the prepared callback, and completion, error and an explicit stop all go to one finish listener.
 * It also stores the list position, image view, animation and friend flag of the last clip, which
 * callers read to toggle and reset rows. Only one player exists at a time: playing a path releases
 * the previous one, and stopSound releases the player and nulls it, which isPlaying reads as not
 * playing.
 */
package com.evtenor.view.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

public class MediaManager implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	private static final String TAG = "MediaManager";

	/**
	 * MediaPlayer
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * 是否循环播放(如果播放具有业务的音频，一般不使用循环，如果是播放背景音乐等、类似铃声，则可以使用循环的方式)
	 */
	private boolean mIsPlayLoop = true;

	/**
	 * Previous-clip state kept for callers, with position -1 meaning none. stopSound stops the
	 * stored animation and rewinds it to its first frame.
	 */
	private AnimationDrawable preAnimationDrable;
	private int prePostion = -1;
	private boolean isFriend = false;
	private ImageView preImageView;

	/**
	 * The no-argument form keeps looping on, so clips repeat and onCompletion is not reached.
	 */
	public MediaManager() {

	}

	/**
	 * 是否循环播放
	 * 
	 * @param isPlayLoop
	 */
	public MediaManager(boolean isPlayLoop) {
		this.mIsPlayLoop = isPlayLoop;
	}

	/**
	 * 设置是否循环播放
	 * 
	 * @param isPlayLoop
	 *            设置是否循环播放
	 */
	public void setPlayLoop(boolean isPlayLoop) {
		this.mIsPlayLoop = isPlayLoop;
	}

	/**
	 * 播放音频
	 * 
	 * @param rawId
	 *            raw 资源的 Id
	 * @param context
	 *            Context
	 */
	public void playSound(int rawId, Context context) {
		// The raw-resource form does nothing while any player exists, including one that has
		// finished. It plays again only after stopSound has nulled the player.
		if (mMediaPlayer == null) { // 创建媒体播放器
			mMediaPlayer = new MediaPlayer();
			try {
				Context ctx = context.getApplicationContext();
				AssetFileDescriptor file = ctx.getResources().openRawResourceFd(
						rawId); // 播放特定音效
				if (file == null) {
					return;
				}
				Log.d(TAG, "AssetFileDescriptor is not null");
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置装载播放器的音频
				/* 准备播放 */
				mMediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor may be closed once setDataSource has returned.
				file.close();
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setLooping(mIsPlayLoop);
				// Preparation runs asynchronously, and onPrepared then starts playback.
				mMediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 播放录音
	 * 
	 * @param locationPath
	 *            录音文件路径
	 * @param context
	 *            Context
	 */
	public boolean playSound(String locationPath, Context context) {
		// Any existing player is released without firing the finish listener, so a path call
		// silently replaces the current clip.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = new MediaPlayer(); // 创建媒体播放器
		try {
			// A null or empty path returns false and leaves no player, so isPlaying then reports
			// false.
			if(TextUtils.isEmpty(locationPath)){
				mMediaPlayer.release();
				mMediaPlayer = null;
				return false ;
			}

			Log.d(TAG, "AssetFileDescriptor is not null");
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置装载播放器的音频
			/* 准备播放 */
			mMediaPlayer.setDataSource(locationPath);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setLooping(mIsPlayLoop);
			mMediaPlayer.prepareAsync();
			// true only means preparation was queued. A later decode failure arrives through
			// onError instead.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 停止音频
	 */
	public void stopSound() {
		if (mMediaPlayer != null) {
			if (preAnimationDrable != null) {
				preAnimationDrable.stop();
				preAnimationDrable.selectDrawable(0);
			}
			// The listener runs before release, while the player is still valid. It also runs if
			// playback had already completed, so a row can be reset twice.
			if (onFinishListener != null) {
				onFinishListener.onFinish(mMediaPlayer);
			}
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		Log.d(TAG, "onCompletion called");
		if (onFinishListener != null) {
			onFinishListener.onFinish(mediaPlayer);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		Log.d(TAG, "onPrepared called");
		mediaPlayer.start();
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
		Log.d(TAG, "onError methord called" + i + "," + i1);
		if (onFinishListener != null) {
			onFinishListener.onFinish(mediaPlayer);
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private OnPalyFinishListener onFinishListener;

	public interface OnPalyFinishListener {
		public void onFinish(MediaPlayer mediaPlayer);
	}

	public void setOnPalyFinishListener(OnPalyFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}

	public void setPreAnimationDrawble(AnimationDrawable preAnimationDrable) {
		this.preAnimationDrable = preAnimationDrable;
	}

	public void setPrePostion(int prePostion) {
		this.prePostion = prePostion;
	}

	public int getPrePostion() {
		return prePostion;
	}

	public void setPreImageView(ImageView preImageView) {
		this.preImageView = preImageView;
	}

	public ImageView getPreImageView() {
		return preImageView;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public MediaPlayer getmMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * Any exception from the player, such as a query in an invalid state, counts as not playing.
	 */
	public boolean isPlaying() {
		boolean result = false;
		if (mMediaPlayer != null) {
			try {
				result = mMediaPlayer.isPlaying();
			} catch (Exception e) {
				result = false;
			}
		} else {
			result = false;
		}
		return result;

	}

}
