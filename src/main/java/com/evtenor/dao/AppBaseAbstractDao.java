package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

/**
 * Base for DAOs on AppBaseDbAdapter. The adapter holds no open database until openWritableDB or
 * openReadableDB runs, so a query, insert, update or delete before that has no handle to use.
 */
public abstract class AppBaseAbstractDao {
	boolean writeOpen = false;

	/**
	 * dadabase的管理类
	 */
	protected AppBaseDbAdapter mDB;
	/**
	 * 上下文引用
	 */
	private Context context;

	/**
	 * Dao基类构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public AppBaseAbstractDao(Context context) {
		this.context = context;
		mDB = new AppBaseDbAdapter(context);
	}

	public Cursor query(String sql) {
		return mDB.rawQuery(sql, null);

	}

	public Cursor query(String sql, String[] args) {

		return mDB.rawQuery(sql, args);
	}

	/**
	 * 查询数据
	 * 
	 * @param distinct
	 *            是否剔除重复
	 * @param table
	 *            表名
	 * @param columns
	 *            列名数组
	 * @param selection
	 *            sql查询语句部分
	 * @param selectionArgs
	 *            替换部分的字符串数组
	 * @param orderBy
	 *            排序部分
	 * @return 查询结果游标
	 */
	public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
			String orderBy) {
		return mDB.query(distinct, table, columns, selection, selectionArgs, orderBy, null, null, null);
	}

	/**
	 * 插入数据
	 * 
	 * @param table
	 *            表名
	 * @param values
	 *            数据
	 * @return 插入数据在数据库中的_id
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return mDB.insert(table, nullColumnHack, values);
	}

	/**
	 * 修改数据
	 * 
	 * @param table
	 *            表名
	 * @param values
	 *            数据
	 * @param whereClause
	 *            修改数据的sql语句
	 * @param whereArgs
	 *            替换部分的字符串数组
	 * @return
	 */
	public long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return mDB.update(table, values, whereClause, whereArgs);
	}

	/**
	 * 删除数据
	 * 
	 * @param table
	 *            表名
	 * @param whereClause
	 *            删除数据的sql语句
	 * @param whereArgs
	 *            替换部分的字符串数组
	 */
	public boolean delete(String table, String whereClause, String[] whereArgs) {
		return mDB.delete(table, whereClause, whereArgs);
	}

	/**
	 * 获取可写的数据库
	 */
	public void openWritableDB() {
		try {
			// The flag is set before opening, so it stays true even when opening throws.
			writeOpen = true;
			mDB.openWriteable();
		} catch (SQLException ex) {
			// A failed open is only printed; the caller carries on.
			ex.printStackTrace();
		}
	}

	/**
	 * 获取可读的数据库
	 */
	public void openReadableDB() {
		try {
			mDB.openReadable();
			// The flag changes only after a successful open.
			writeOpen = false;
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 关闭游标
	 * 
	 * @param cursor
	 *            查询返回的游标
	 */
	public void closeDb(Cursor cursor) {
		// A null cursor is accepted and ignored.
		if (null != cursor)
			cursor.close();
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		// Locks on DbAdapter.class, the same monitor AbstractDao.closeDB uses.
		synchronized (DbAdapter.class) {
			if (mDB != null)
				mDB.close();
		}
	}

	/**
	 * 清除数据
	 */
	public synchronized void clearData() {
		String table = this.getTableName();
		// A null or empty table name makes clearData do nothing.
		if (TextUtils.isEmpty(table))
			return;
		try {

			this.openWritableDB();
			// Deletes every row. The boolean result is ignored, and exceptions are printed and
			// swallowed.
			this.delete(table, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取上下文
	 * 
	 * @return context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * 获取表名
	 * 
	 * @return 表名
	 */
	abstract String getTableName();

}
