/*
 * Handles the notification's play/pause and stop broadcasts: it flips the stored play flag,
 * redraws the notification and drives IHfMediaPlayer.
 */
package com.evtenor.music;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evtenor.utils.MyUserUtil;

public class HfMediaReceiver extends BroadcastReceiver {
	private String TAG = getClass().getSimpleName();
	String uri = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isPlay;
		String action = intent.getAction();
		// isPlay holds the state from before the toggle, so false here means playback should now
		// start.
		isPlay = MyUserUtil.isMediaIsPlay();// true 初始化 播放主播的声音,false 初始化
												// 暂停主播的声音
		if ("btn_start".equals(action)) {
			Log.e(TAG, " isPlay111=" + isPlay);
			MyUserUtil.setMediaIsPlay(!isPlay);
			Log.e(TAG, " isPlay222=" + MyUserUtil.isMediaIsPlay());
			/** 修改通知栏按钮的播放、暂停 **/
			HfMediaNotification.getInstance(context).showNotify(true,
					MyUserUtil.isMediaIsPlay());

			// Example: stored flag false becomes true, the notification shows pause, and Start
			// runs with the intent's audioUri; a stored true becomes false and the player pauses.
			if (!isPlay) {
				uri = intent.getStringExtra("audioUri");
				IHfMediaPlayer.getInstance(context).Start(uri);
			} else {
				IHfMediaPlayer.getInstance(context).pause();
			}

		} else if ("btn_stop".equals(action)) {
			// Stops, cancels notification id 0, then clears the stored flag and URL, so the next
			// tap starts from a paused state.
			IHfMediaPlayer.getInstance(context).Stop();// 停止播放器
			/** 清除消息通知 **/
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);

			MyUserUtil.setMediaIsPlay(false);
			MyUserUtil.setAudioUrl("");
		}
	}
}
