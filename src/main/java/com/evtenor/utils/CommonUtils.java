/*
 * Downscales an image file before sending. A bounds-only decode picks a power-of-two sample size
 * and a full decode applies it. An exact scale then caps the longer side at 1280, and the result
 * is written as JPEG to a new file supplied by IOUtils.
 */
package com.evtenor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 发图前的压缩
 */
public class CommonUtils {

	/** 压缩后长边不超过的像素 */
	private static final int MAX_SIDE = 1280;

	/**
	 * 把图片缩到长边不超过 1280 像素、按 JPEG 80 存进待发照片目录，返回新文件路径；
	 * 路径为空或图片读不出时返回 ""
	 */
	public static String resizeAndSaveImg(Context context, String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// If the bounds decode fails, both sizes are -1, so sample stays 1 and the full decode
		// below returns null, giving "".
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Doubles the sample while the halved side stays at least 1280. For a 4000 px side:
		// 4000/2=2000 gives 2, then 4000/4=1000 stops the loop, so the decode yields about 2000
		// px.
		while (side / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return "";
		}
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longSide > MAX_SIDE) {
			// Both sides scale by the same ratio in integer math, so 2000×1500 becomes 1280×960.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / longSide,
					bitmap.getHeight() * MAX_SIDE / longSide, true);
			bitmap.recycle();
			bitmap = scaled;
		}
		File target = IOUtils.getSavePublicPhotosFile();
		try (FileOutputStream out = new FileOutputStream(target)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return target.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// Recycled on both success and failure. The path is returned only when the write
			// succeeds.
			bitmap.recycle();
		}
	}
}
