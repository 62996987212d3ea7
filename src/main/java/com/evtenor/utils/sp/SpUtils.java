/*
 * Stores and reads typed values in one private preferences file. The value's type chooses the
 * setter on write, and the default's type chooses the getter on read. putValue and getValue are
 * package-private so that the public and server preference classes reuse them on their own files.
 * Every write commits synchronously.
 */
package com.evtenor.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前用户的偏好设置（文件 sp_user）：按值的类型存取，退出登录时清空
 */
public class SpUtils {

	private static final String FILE_NAME = "sp_user";

	public static void put(Context context, String key, Object value) {
		putValue(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, value);
	}

	/**
	 * 取值，类型跟 defaultValue 一致；没有该键时返回 defaultValue
	 */
	public static Object get(Context context, String key, Object defaultValue) {
		return getValue(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, defaultValue);
	}

	public static void clear(Context context) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}

	static void putValue(SharedPreferences sp, String key, Object value) {
		SharedPreferences.Editor editor = sp.edit();
		// Integer, Boolean, Long and Float keep their types; anything else, including null or a
		// Double, is stored as its String.valueOf text, so null becomes "null".
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}
		editor.commit();
	}

	static Object getValue(SharedPreferences sp, String key, Object defaultValue) {
		// Read with the same type that was written: a key written as an Integer but read with a
		// Long default makes the SharedPreferences getter throw ClassCastException.
		if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		}
		// Any other default must be a String or null, otherwise this cast throws.
		return sp.getString(key, (String) defaultValue);
	}
}
