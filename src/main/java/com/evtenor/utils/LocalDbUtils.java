/*
 * Gives read-only access to a city database that ships in the app's assets. On first use the asset
 * is streamed into the app's database directory, and every later call opens that copy directly.
 * The copy is made only when no file exists there, so a changed asset never replaces a copy
 * already on the device.
 */
package com.evtenor.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 随应用打包的城市库 assets/region.db（表 region：城市代码、城市名、标记），首次使用时复制到数据库目录
 */
public class LocalDbUtils {

	private static final String DB_NAME = "region.db";

	private final Context context;

	public LocalDbUtils(Context context) {
		this.context = context;
	}

	/**
	 * 只读打开城市库
	 */
	public SQLiteDatabase openDatabase() {
		File dbFile = context.getDatabasePath(DB_NAME);
		if (!dbFile.exists()) {
			dbFile.getParentFile().mkdirs();
			try (InputStream in = context.getAssets().open(DB_NAME);
					OutputStream out = new FileOutputStream(dbFile)) {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} catch (IOException e) {
				// A failed copy is deleted so that a partial file does not pass the exists check
				// on the next call and get opened as the database.
				dbFile.delete();
				throw new IllegalStateException("can not copy assets/" + DB_NAME, e);
			}
		}
		return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}
}
