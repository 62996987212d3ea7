/*
 * Stateless helpers that ask system services whether another app's task is on top, whether the
 * screen is on, and to vibrate.
 */
package com.evtenor.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;
import android.os.Vibrator;

import com.evtenor.HFApplication;

import java.util.List;

/**
 * 应用前后台、屏幕状态与振动
 */
public class AppInfoUtil {

	/**
	 * 当前最上面的任务不是本应用时为 true
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested. An empty list, or a null top activity, counts as not in
		// the background.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			return topActivity != null && !topActivity.getPackageName().equals(context.getPackageName());
		}
		return false;
	}

	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	/**
	 * 振动 milliseconds 毫秒
	 */
	public static void vibrate(int milliseconds) {
		// Goes through the application context, so no Activity is needed to call it.
		Vibrator vibrator = (Vibrator) HFApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}
}
