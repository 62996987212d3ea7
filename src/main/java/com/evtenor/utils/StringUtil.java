/*
 * Reads a stream fully into memory and decodes it as UTF-8, closing the stream in every case.
 */
package com.evtenor.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 字符串辅助方法
 */
public class StringUtil {

	/**
	 * 读完输入流并按 UTF-8 转成字符串
	 */
	public static String convertStreamToString(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		try {
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure returns an empty string, so callers cannot tell it apart from an
			// empty stream.
			return "";
		} finally {
			try {
				in.close();
			} catch (IOException ignore) {
			}
		}
	}
}
