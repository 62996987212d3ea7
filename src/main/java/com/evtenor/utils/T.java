/*
 * Shows toasts through one shared static Toast, cancelling the previous toast before each new one
 * so that messages replace each other instead of queueing. A call made on a thread other than the
 * main looper's is posted to the UI thread through the application object and run again there, so
 * show only touches the shared field on the main thread.
 */
package com.evtenor.utils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.evtenor.HFApplication;

/**
 * Toast 提示；新提示替换正在显示的那条。后台线程（网络回调）调用时转到主线程显示
 */
public class T {

	private static Toast toast;

	public static void showShort(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void showShort(Context context, int resId) {
		// The resource is resolved on the calling thread before any switch to the main thread.
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_LONG);
	}

	public static void show(final Context context, final CharSequence message, final int duration) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					show(context, message, duration);
				}
			});
			return;
		}
		// Cancelling first means a burst of calls leaves only the last message on screen.
		hideToast();
		toast = Toast.makeText(context, message, duration);
		toast.show();
	}

	public static void hideToast() {
		if (toast != null) {
			toast.cancel();
		}
	}
}
