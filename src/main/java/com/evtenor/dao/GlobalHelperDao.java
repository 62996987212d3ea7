/*
 * Empties tables in the user database, either all of them or the logout subset, by opening it
 * writable and deleting each listed table.
 */
package com.evtenor.dao;

import android.content.Context;

/**
 * 用户库（DbAdapter）的整体清理
 */
public class GlobalHelperDao extends AbstractDao {

	public GlobalHelperDao(Context context) {
		super(context);
	}

	/**
	 * 清空所有表
	 */
	public synchronized void clearAllTable() {
		clear(DbAdapter.getTableNames());
	}

	/**
	 * 退出登录时清空的表（聊天记录、系统消息、学校列表等保留）
	 */
	public synchronized void clearTables() {
		clear(DbAdapter.getClearTableNames());
	}

	private void clear(String[] tables) {
		openWritableDB();
		for (String table : tables) {
			delete(table, null, null);
		}
	}

	@Override
	String getTableName() {
		return null;
	}
}
