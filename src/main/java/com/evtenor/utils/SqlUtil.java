/*
 * Checks for a column during schema upgrades by reading the result columns of a table query.
 */
package com.evtenor.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库升级用的辅助方法
 */
public class SqlUtil {

	/**
	 * 表中是否已有该列
	 */
	public static boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
		// Limit "0" returns no rows, but the cursor still carries the table's column names, so the
		// check works without reading any data.
		Cursor cursor = db.query(tableName, null, null, null, null, null, null, "0");
		try {
			return cursor.getColumnIndex(columnName) != -1;
		} finally {
			cursor.close();
		}
	}
}
