/*
 * Builds and posts the ongoing playback notification. Its custom layout shows the cover bitmap,
 * the author and info text, and a play/pause and a stop button. A single instance keeps the last
 * values given to the setters, and showNotify reads them when it rebuilds the notification, so a
 * setter shows only after the next showNotify call. The two buttons fire broadcasts with actions
 * "btn_start" and "btn_stop", which HfMediaReceiver handles, and it answers a start tap by calling
 * showNotify again.
 */
package com.evtenor.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.evtenor.HFApplication;
import com.evtenor.activity.R;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;

public class HfMediaNotification {
	Notification mNotification;
	RemoteViews mRemoteViews;
	private Context mContext;
	public static NotificationManager mNotificationManager;
	private String mAuthor;
	private String mInfo;
	private String mIconUri;
	private String mAudioUri;
	boolean isPlay = MyUserUtil.isMediaIsPlay();
	private static HfMediaNotification sInstance;

	HfMediaNotification(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the application context rather than the caller's, and any context passed after the
	 * first call is ignored.
	 */
	public synchronized static HfMediaNotification getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HfMediaNotification(context.getApplicationContext());
		}

		return sInstance;
	}

	public void SetAuthor(String author) {
		mAuthor = author;
	}

	public void SetInfo(String info) {
		mInfo = info;
	}

	public void SetUri(String uri) {
		mAudioUri = uri;
	}

	public void SetIcon(String iconUri) {
		mIconUri = iconUri;
	}

	/**
	 * 设置通知栏内容，判断是否显示 播放/暂停按键
	 * 
	 * @param hasInnerBt
	 *            是否显示
	 * @param isPlay
	 *            当前是否播放音乐 图标为true,显示暂停 或者显示播放
	 */

	public void showNotify(boolean hasInnerBt, boolean isPlay) {
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(
				mContext);
		// A fresh RemoteViews is built on every call, so nothing from the previous notification's
		// views carries over.
		mRemoteViews = new RemoteViews(HFApplication.getContext()
				.getPackageName(), R.layout.view_custom_button);
		/** 图片 **/
		if (!TextUtils.isEmpty(mIconUri)) {
			// The cover is taken only from the in-memory bitmap cache; nothing is loaded from the
			// URI here.
			Bitmap bitmap = HFinalBitmap.getBitmapFromMemoryCache(mIconUri);
			Log.e("HfNotifition", "mIconUri===" + mIconUri);
			mRemoteViews.setImageViewBitmap(R.id.iv_pic, bitmap);
		}
		/** 主播 **/
		mRemoteViews.setTextViewText(R.id.tv_author, mAuthor);
		mRemoteViews.setTextViewText(R.id.tv_name, mInfo);

		/** Android2.3以上才有自定义布局，之前的只有默认布局 **/
		if (Build.VERSION.SDK_INT <= 9) {
			mRemoteViews.setViewVisibility(R.id.ll_custom_button, View.GONE);
		} else {
			mRemoteViews.setViewVisibility(R.id.ll_custom_button, View.VISIBLE);
			/** isPlay=true 则显示为 暂停按钮，否则是播放按钮 **/
			Log.e("HfNotifition", "isPlay:1 =" + isPlay);
			// The isPlay parameter shadows the field of the same name, so the icon follows the
			// caller's value: true shows pause, false shows play.
			if (isPlay) {
				mRemoteViews.setImageViewResource(R.id.btn_start,
						R.drawable.btn_pause);
			} else {
				mRemoteViews.setImageViewResource(R.id.btn_start,
						R.drawable.btn_play);
			}
		}
		// Implicit broadcast with no component, matched by action; HfMediaReceiver reads the
		// "audioUri" extra from it to start playback.
		Intent intent = new Intent();
		intent.putExtra("audioUri", mAudioUri);
		intent.setAction("btn_start");
		// Request codes 0 and 1 keep the two PendingIntents distinct, and FLAG_UPDATE_CURRENT
		// swaps in the newest extras, so a tap sends the URI from the latest showNotify.
		PendingIntent btn_start = PendingIntent.getBroadcast(mContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.btn_start, btn_start);

		Intent intent1 = new Intent();
		intent1.setAction("btn_stop");
		PendingIntent btn_stop = PendingIntent.getBroadcast(
				HFApplication.getContext(), 1, intent1,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.btn_stop, btn_stop);

		nBuilder.setContent(mRemoteViews).setWhen(System.currentTimeMillis())
				.setTicker("你有新的消息").setPriority(0).setOngoing(true)
				.setSmallIcon(R.drawable.hf_defult_head);
		mNotification = nBuilder.build();
		// Ongoing and no-clear flags keep the user from dismissing it; only cancel(0) removes it.
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		mNotification.flags |= Notification.FLAG_NO_CLEAR;

		// Static and reassigned on every call before the post, so other code can reach the manager
		// once showNotify has run.
		mNotificationManager = (NotificationManager) HFApplication
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted under id 0 only when hasInnerBt is true. HfMediaReceiver cancels id 0 through the
		// system's notification manager.
		if (hasInnerBt) {
			mNotificationManager.notify(0, mNotification);
		}
	}

	public void showNotifyWithSound() {
	}
}
