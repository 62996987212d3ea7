/*
 * Static debouncer whose state is shared by every button that calls it.
 */
package com.evtenor.utils;

/**
 * 防止按钮连点
 */
public class ButtonUtils {

	private static final long DIFF = 1000;
	private static long lastClickTime;
	private static int lastButtonId = -1;

	/**
	 * 同一个按钮在 1 秒内再次点击时为 true
	 */
	public static synchronized boolean isFastDoubleClick(int buttonId) {
		long time = System.currentTimeMillis();
		// Only a repeat of the same id within 1000 ms counts as fast, and every call resets the
		// timer. For example, taps on id 5 at 0, 900 and 1800 ms give false, true, true.
		boolean fast = lastButtonId == buttonId && time - lastClickTime < DIFF;
		lastButtonId = buttonId;
		lastClickTime = time;
		return fast;
	}
}
