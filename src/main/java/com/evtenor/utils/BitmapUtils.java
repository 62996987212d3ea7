/*
 * Compresses a bitmap losslessly to PNG bytes. When needRecycle is true the bitmap is freed after
 * compressing, so the caller must not use it again.
 */
package com.evtenor.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 位图转换
 */
public class BitmapUtils {

	/**
	 * 位图按 PNG 压成字节；needRecycle 为 true 时随后回收位图
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
