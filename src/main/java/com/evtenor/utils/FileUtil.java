/*
 * Small file helpers: an existence check that treats a null path as absent, and a buffered copy
 * that first creates the target's directories.
 */
package com.evtenor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件辅助方法
 */
public class FileUtil {

	public static boolean fileIsExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * 复制文件，目标所在目录不存在时先建立
	 */
	public static void copy(File source, File target) {
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Copies 8 KB at a time and overwrites an existing target. I/O errors are printed and not
		// rethrown, so the method returns normally either way.
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
