/*
 * Gives a view RelativeLayout parameters sized from a bitmap against the screen height and returns
 * that same view.
 */
package net.tsz.afinal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

public class ViewUtils {
	public static View bitmapScale(Context context, Bitmap b, View v) {
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		int w = b.getWidth();
		int h = b.getHeight();
		int width;
		int height;
		// Small bitmaps get a zero-sized view, larger ones are shown at half size
		if (w < (screenHeight / 3) && h < (screenHeight / 2)) {
			width = 0;
			height = 0;
		} else {
			// With a 1800-pixel screen, a 700x400 bitmap fails the width test (700 ≥ 600) and gets
			// 350x200; integer division drops odd pixels.
			width = w / 2;
			height = h / 2;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		v.setLayoutParams(params);
		return v;
	}

}
