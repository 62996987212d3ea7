/*
 * Builds the path of a named directory under the app's external files directory, or returns null
 * when external storage is reported missing or no directory is returned.
 */
package com.evtenor.utils;

import android.content.Context;

import java.io.File;

/**
 * 外部存储上的应用目录
 */
public class SDFiletools {

	/**
	 * 应用外部文件目录下名为 name 的目录路径；外部存储不可用时为 null
	 */
	public static String getCardRoot(Context context, String name) {
		File root = IOUtils.ExistSDCard() ? context.getExternalFilesDir(null) : null;
		// Only the path is built; the directory itself is not created here.
		return root == null ? null : new File(root, name).getPath();
	}
}
