/*
 * Typed put and get on a third preferences file, reusing SpUtils for the type dispatch. Unlike the
 * other two classes it has no clear, so its values survive both clear calls.
 */
package com.evtenor.utils.sp;

import android.content.Context;

/**
 * 服务器选择（文件 sp_server）：关于页的开发者模式与测试服务器 is_test_server、sever_whitch_ip、sever_whitch_port
 */
public class SpUtilsSever {

	private static final String FILE_NAME = "sp_server";

	public static void put(Context context, String key, Object value) {
		SpUtils.putValue(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, value);
	}

	public static Object get(Context context, String key, Object defaultValue) {
		return SpUtils.getValue(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, defaultValue);
	}
}
