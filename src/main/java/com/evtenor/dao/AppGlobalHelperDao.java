/*
 * Empties every table named by AppBaseDbAdapter.getTableNames in the public database, through the
 * base DAO's writable connection.
 */
package com.evtenor.dao;

import android.content.Context;

/**
 * 公共库（AppBaseDbAdapter）的整体清理
 */
public class AppGlobalHelperDao extends AppBaseAbstractDao {

	public AppGlobalHelperDao(Context context) {
		super(context);
	}

	/**
	 * 清空所有表
	 */
	public synchronized void clearAllTable() {
		openWritableDB();
		for (String table : AppBaseDbAdapter.getTableNames()) {
			delete(table, null, null);
		}
	}

	@Override
	String getTableName() {
		return null;
	}
}
