/*
 * Static helpers that toggle playback of recorded voice clips through one shared MediaManager,
 * swapping row icons and switching the proximity sensor around playback, and that size a clip's
 * row by its duration. Each play call follows the same toggle: if something is playing it is
 * stopped first, and a new clip starts only when the tapped list position differs from the
 * position stored in the manager, so a second tap on the same row only stops it. The manager's
 * stored position, image view, animation and friend flag are the shared state that lets a later
 * call reset the previous row. Each play call replaces the manager's single finish listener, so
 * completion restores only the latest caller's row.
 */
package com.evtenor.view.media;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.activity.R;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.ProximitySensorManager;
import com.evtenor.utils.TimeRender;

public class LinxunCoreUiHelper {

	/**
	 * This is set only through setSensorManager. While it is null, every enable and disable step
	 * is skipped, and finish callbacks leave GlobalVar.canRecordPlay untouched.
	 */
	private static ProximitySensorManager mProximitySensorManager;
	/**
	 * A single non-looping player is shared by all calls. Its stored previous position is what
	 * marks a repeat tap as a stop.
	 */
	private static MediaManager sMediaManager = new MediaManager(false);

	// 播放录音
	public static void playRecord(final Context context, String locationPath,
			final ImageView recordPlayView, boolean isFriend, int mPosition) {
		// Both animations are loaded and the friend one is picked when isFriend is true. The
		// default image is the matching non-animated icon, shown after a stop or a failed start.
		AnimationDrawable animationDrawable = (AnimationDrawable) context
				.getResources().getDrawable(R.drawable.chat_broadcast_me);
		AnimationDrawable animationDrawableFriend = (AnimationDrawable) context
				.getResources().getDrawable(R.drawable.chat_broadcast_friend);
		// 第一次播放时给个默认图片
		int defaultImage = R.drawable.chatto_voice_playing_f3;
		if (isFriend) {
			defaultImage = R.drawable.chatfrom_group_voice_playing_f3;
		} else {
			defaultImage = R.drawable.chatto_voice_playing_f3;
		}
		if (isFriend) {
			animationDrawable = animationDrawableFriend;
		}
		final AnimationDrawable temAnimationDrawable = animationDrawable;
		final int temDefaultImage = defaultImage;
		// stopSound fires the current finish listener, registered by the previous call, so the
		// previous row's animation and sensor are reset before anything new starts.
		if (sMediaManager.isPlaying()) {
			Log.d("info", "在播放，停止播放");
			sMediaManager.stopSound();
			GlobalVar.canRecordPlay = false;
			// For a different position, the new clip starts and the old row is reset. For the same
			// position, the tap only stops playback and clears the stored state to -1 and nulls.
			if (sMediaManager.getPrePostion() != mPosition) {
				boolean result = sMediaManager.playSound(locationPath, context);
				// This uses the stored friend flag, not isFriend, because the previous row may be
				// of the other kind.
				if (sMediaManager.getPreImageView() != null) {
					sMediaManager.getPreImageView().setImageResource(
							sMediaManager.isFriend() ? R.drawable.chatfrom_group_voice_playing_f3
									: R.drawable.chatto_voice_playing_f3);
				}
				// Stored state is updated only on success, so after a failed start the manager
				// still records the old position.
				if (result) {
					if (mProximitySensorManager != null) {
						mProximitySensorManager.enable();// 打开距离感应器
						Log.d("info", "打开距离感应器");
					}
					recordPlayView.setImageDrawable(temAnimationDrawable);
					temAnimationDrawable.start();
					sMediaManager.setPreAnimationDrawble(temAnimationDrawable);
					sMediaManager.setPrePostion(mPosition);
					sMediaManager.setPreImageView(recordPlayView);
					sMediaManager.setFriend(isFriend);
				} else {
					recordPlayView.setImageResource(temDefaultImage);
				}
			} else {
				recordPlayView.setImageResource(temDefaultImage);
				sMediaManager.setPreAnimationDrawble(null);
				sMediaManager.setPrePostion(-1);
				sMediaManager.setPreImageView(null);
				sMediaManager.setFriend(false);
			}

		} else {
			// Here the state is stored before playSound, so even a failed start records this
			// position and this row.
			Log.d("info", "没播放，开始播放");
			sMediaManager.setPreAnimationDrawble(temAnimationDrawable);
			sMediaManager.setPrePostion(mPosition);
			sMediaManager.setPreImageView(recordPlayView);
			sMediaManager.setFriend(isFriend);
			boolean result = sMediaManager.playSound(locationPath, context);
			Log.i("info", "result:" + result);
			if (result) {
				if (mProximitySensorManager != null) {
					Log.d("info", "播放结果result:" + result);
					Log.d("info", "没有播放：打开距离感应器");
					mProximitySensorManager.enable();// 打开距离感应器
				}
				recordPlayView.setImageDrawable(temAnimationDrawable);
				temAnimationDrawable.start();
			} else {
				recordPlayView.setImageResource(temDefaultImage);
			}
		}
		// This replaces any earlier listener. On completion, error or stopSound, it stops this
		// row's animation and restores its default image, then turns the sensor off if one is set.
		sMediaManager
				.setOnPalyFinishListener(new MediaManager.OnPalyFinishListener() {
					@Override
					public void onFinish(MediaPlayer mediaPlayer) {
						if (temAnimationDrawable != null) {
							temAnimationDrawable.stop();
							recordPlayView.setImageResource(temDefaultImage);
							if (mProximitySensorManager != null) {
								GlobalVar.canRecordPlay = false;
								mProximitySensorManager.disable(true);// 关闭距离感应器
								Log.d("info", "关闭距离感应器");
							}
						}
					}
				});
	}

	/**
	 * This is the same toggle as the chat version, but with fixed icons and no animation. The
	 * friend flag and animation are only ever cleared here, on a same-position stop.
	 */
	public static void playPicRecord(final Context context,
			String locationPath, final ImageView recordPlayView, int mPosition) {
		// 第一次播放时给个默认图片
		int defaultImage = R.drawable.pic_voice_played_icon;
		final int temDefaultImage = defaultImage;
		if (sMediaManager.isPlaying()) {
			Log.d("info", "在播放，停止播放");
			sMediaManager.stopSound();
			GlobalVar.canRecordPlay = false;
			if (sMediaManager.getPrePostion() != mPosition) {
				boolean result = sMediaManager.playSound(locationPath, context);
				if (result) {
					if (mProximitySensorManager != null) {
						mProximitySensorManager.enable();// 打开距离感应器
						Log.d("info", "打开距离感应器");
					}
					// When switching clips, the row shows dialog_play_icon whether the start
					// succeeded or not. The previous row's image is not reset here.
					recordPlayView.setImageResource(R.drawable.dialog_play_icon);
					sMediaManager.setPrePostion(mPosition);
					sMediaManager.setPreImageView(recordPlayView);
				} else {
					recordPlayView.setImageResource(R.drawable.dialog_play_icon);
				}
			} else {
				recordPlayView.setImageResource(R.drawable.dialog_play_icon);
				sMediaManager.setPreAnimationDrawble(null);
				sMediaManager.setPrePostion(-1);
				sMediaManager.setPreImageView(null);
				sMediaManager.setFriend(false);
			}

		} else {
			Log.d("info", "没播放，开始播放");
			sMediaManager.setPrePostion(mPosition);
			sMediaManager.setPreImageView(recordPlayView);
			boolean result = sMediaManager.playSound(locationPath, context);
			Log.i("info", "result:" + result);
			if (result) {
				if (mProximitySensorManager != null) {
					Log.d("info", "播放结果result:" + result);
					Log.d("info", "没有播放：打开距离感应器");
					mProximitySensorManager.enable();// 打开距离感应器
				}
				// On a fresh start, the success icon is the same as temDefaultImage, so both
				// outcomes show pic_voice_played_icon.
				recordPlayView.setImageResource(R.drawable.pic_voice_played_icon);
			} else {
				recordPlayView.setImageResource(temDefaultImage);
			}
		}
		sMediaManager
				.setOnPalyFinishListener(new MediaManager.OnPalyFinishListener() {
					@Override
					public void onFinish(MediaPlayer mediaPlayer) {
						// On finish the row shows pic_playvoice_icon, which differs from every
						// icon set while starting.
						recordPlayView.setImageResource(R.drawable.pic_playvoice_icon);
						if (mProximitySensorManager != null) {
							GlobalVar.canRecordPlay = false;
							mProximitySensorManager.disable(true);// 关闭距离感应器
							Log.d("info", "关闭距离感应器");
						}
					}
				});
	}

	// 播放录音
	public static void playRecord(final Context context, String locationPath,
			int mPosition) {

		// Audio-only toggle with no view updates. The stored position still decides whether a tap
		// stops or switches clips.
		if (sMediaManager.isPlaying()) {
			Log.d("info", "在播放，停止播放");
			sMediaManager.stopSound();
			GlobalVar.canRecordPlay = false;
			if (sMediaManager.getPrePostion() != mPosition) {
				boolean result = sMediaManager.playSound(locationPath, context);
				if (result) {
					if (mProximitySensorManager != null) {
						mProximitySensorManager.enable();// 打开距离感应器
						Log.d("info", "打开距离感应器");
					}
					// Only the position is recorded. Any image view and friend flag stored by an
					// earlier call stay, so a later view-based call may reset that older row.
					sMediaManager.setPrePostion(mPosition);
				}
			} else {
				sMediaManager.setPreAnimationDrawble(null);
				sMediaManager.setPrePostion(-1);
				sMediaManager.setPreImageView(null);
				sMediaManager.setFriend(false);
			}

		} else {
			Log.d("info", "没播放，开始播放");
			sMediaManager.setPrePostion(mPosition);
			boolean result = sMediaManager.playSound(locationPath, context);
			Log.i("info", "result:" + result);
			if (result && mProximitySensorManager != null) {
				Log.d("info", "播放结果result:" + result);
				Log.d("info", "没有播放：打开距离感应器");
				mProximitySensorManager.enable();// 打开距离感应器
			}
		}
		sMediaManager
				.setOnPalyFinishListener(new MediaManager.OnPalyFinishListener() {
					@Override
					public void onFinish(MediaPlayer mediaPlayer) {
						// Only the sensor and flag are reset, since this variant holds no views.
						if (mProximitySensorManager != null) {
							GlobalVar.canRecordPlay = false;
							mProximitySensorManager.disable(true);// 关闭距离感应器
							Log.d("info", "关闭距离感应器");
						}
					}
				});
	}

	// 结束播放
	public static void stopRecord() {
		// stopSound also fires the current finish listener, so the last caller's row and sensor
		// are reset as well.
		if (sMediaManager != null) {
			sMediaManager.stopSound();
		}
	}

	/**
	 * Expects text of the form "x|time:duration", shows the duration, and widens the row in four
	 * steps of screen width by seconds: under 11 a quarter, under 21 a third, under 31 a half,
	 * else three quarters. For example, 15 seconds on a 1080-pixel screen gives 1080*1/3 = 360.
	 */
	public static void fitRecordLength(Context context, String resourceInfo,
			TextView tv, View layout) {
		if (resourceInfo == null || tv == null || layout == null) {
			return;
		}
		String[] rInfo = splitResourceInfo(resourceInfo);
		if (isValidSplittedResourceInfo(rInfo)) {
			tv.setText(rInfo[1]);
			long recordTime = TimeRender.getSencond(rInfo[1]);
			int width = HFUtil.getScreenResolutionWidth(context);
			ViewGroup.LayoutParams params = layout.getLayoutParams();
			// A view without params gets LinearLayout params, whatever its real parent is.
			if (params == null) {
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			if (recordTime < 11) {
				params.width = width * 1 / 4;
			} else if (recordTime < 21) {
				params.width = width * 1 / 3;
			} else if (recordTime < 31) {
				params.width = width * 1 / 2;
			} else {
				params.width = width * 3 / 4;
			}
			layout.setLayoutParams(params);
		}
	}

	public static String[] splitResourceInfo(String resourceInfo) {
		String[] rInfo = null;
		if (resourceInfo == null) {
			return rInfo;
		}
		// split takes a regex, so the pipe is escaped. "x|time:12" yields ["x","12"]. Text with no
		// marker yields one element. "x|time:" also yields one element, because split drops
		// trailing empty strings.
		rInfo = resourceInfo.split("\\|time:");
		return rInfo;
	}

	public static boolean isValidSplittedResourceInfo(String[] rInfo) {
		boolean isValidArray = false;
		if (rInfo == null) {
			return isValidArray;
		}

		// Exactly two parts are required, so a second "|time:" marker, giving three parts, is
		// rejected.
		if (rInfo.length == 2) {
			isValidArray = true;
		}
		return isValidArray;
	}

	public static void setSensorManager(ProximitySensorManager sensorManager) {
		mProximitySensorManager = sensorManager;
	}

	public static ProximitySensorManager getmProximitySensorManager() {
		return mProximitySensorManager;
	}

	public static MediaManager getsMediaManager() {
		return sMediaManager;
	}

}
