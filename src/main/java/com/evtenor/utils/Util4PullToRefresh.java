/*
 * Converts density-independent pixels to real pixels using the screen density.
 */
package com.evtenor.utils;

import android.content.Context;

/**
 * 下拉刷新列表用到的尺寸换算
 */
public class Util4PullToRefresh {

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 1.5 gives
		// 15.5, which truncates to 15.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
