/*
 * Scales sizes from a 720-pixel-wide design to the current screen width, which is read from the
 * application context.
 */
package com.evtenor.utils;

import com.evtenor.HFApplication;

/**
 * 按 720px 宽的设计稿把尺寸换算成当前屏幕的像素
 */
public class PictureSizeUtil {

	private static final int DESIGN_WIDTH = 720;

	public static int getScreenWidthPix() {
		return HFApplication.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 设计稿上的 px 换算为屏幕 px
	 */
	public static int getPix(int designPx) {
		// The multiplication comes first, so integer division truncates only once: 100 on a
		// 1080-pixel screen gives 100*1080/720 = 150.
		return designPx * getScreenWidthPix() / DESIGN_WIDTH;
	}
}
