/*
 * Offers the same typed put, get and clear as the user preferences, but on a separate file that
 * the user-file clear leaves untouched; type handling is delegated to SpUtils.
 */
package com.evtenor.utils.sp;

import android.content.Context;

/**
 * 公共的偏好设置（文件 sp_public，不随用户变化），如城市、区域、引导页是否看过
 */
public class SpUtilsPublic {

	private static final String FILE_NAME = "sp_public";

	public static void put(Context context, String key, Object value) {
		SpUtils.putValue(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, value);
	}

	public static Object get(Context context, String key, Object defaultValue) {
		return SpUtils.getValue(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, defaultValue);
	}

	public static void clear(Context context) {
		// Empties only this file; the user and server files are kept.
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
