/*
 * Stores and reads contact rows in roster_table through the open, query, insert, update, delete
 * and close helpers inherited from AbstractDao. Each method first calls openWritableDB or
 * openReadableDB. Models become ContentValues on the way in, and cursor rows become RosterModel
 * objects through one shared mapper on the way out. Rows are matched by rosterId with type, userId
 * with groupId, rosterId with groupId, or a single column. Each data method catches its own
 * exceptions, prints them, and returns null, false or nothing instead of throwing.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evtenor.dao.model.RosterModel;

import java.util.ArrayList;
import java.util.List;

public class RosterDao extends AbstractDao {

	public RosterDao(Context context) {
		super(context);
	}
	
	@Override
	String getTableName() {
		return "roster_table";
	}

	/***
	 * 增加联系人
	 */
	public void addRoster(RosterModel rosterModel) {
		// A null model is ignored silently, and no database is opened.
		if (rosterModel == null) {
			return;
		}
		try {
			openWritableDB();
			// Only the fields whose has-flag is set go into the row, so an insert may leave some
			// columns out.
			ContentValues values = buildContentValues(rosterModel);
			insert("roster_table", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 增加联系人
	 */
	public void addRosterList(List<RosterModel> rosterList) {
		// A null or empty list returns before any database is opened.
		if (rosterList == null || rosterList.size() <= 0) {
			return;
		}
		try {
			openWritableDB();
			// An exception from any model ends the loop, so the models after it are never
			// inserted.
			for (RosterModel rosterModel : rosterList) {
				ContentValues values = buildContentValues(rosterModel);
				insert("roster_table", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*** 把用户对象转换成ContentValues */
	private ContentValues buildContentValues(RosterModel rosterModel) {
		// Each column is added only when the model's matching has-flag is set, so unset fields are
		// left out rather than written. The NAME column follows the isHasUserName flag.
		ContentValues values = new ContentValues();
		if (rosterModel.isHasRosterId()) {
			values.put(RosterModel.COLUMN_NAME[RosterModel.ROSTER_ID],
					rosterModel.getRosterId());
		}
		if (rosterModel.isHasIconUrl()) {
			values.put(RosterModel.COLUMN_NAME[RosterModel.ICON_URL],
					rosterModel.getIconUrl());
		}
		if (rosterModel.isHasUserId()) {
			values.put(RosterModel.COLUMN_NAME[RosterModel.USER_ID],
					rosterModel.getUserId());
		}
		if (rosterModel.isHasUserName()) {
			values.put(RosterModel.COLUMN_NAME[RosterModel.NAME],
					rosterModel.getName());
		}
		if(rosterModel.isHasRosterMark()){
			values.put(RosterModel.COLUMN_NAME[RosterModel.ROSTER_MARK], rosterModel.getRosterMark());
		}
		if (rosterModel.isHasRosterGroupId()) {
			values.put(RosterModel.COLUMN_NAME[RosterModel.GROUP_ID],
					rosterModel.getGroupId());
		}
		if(rosterModel.isHasRosterType()){
			values.put(RosterModel.COLUMN_NAME[RosterModel.TYPE], rosterModel.getType());
		}
		// Group mark has no flag check and is written every time, even when the caller never set
		// it.
		values.put(RosterModel.COLUMN_NAME[RosterModel.GROUP_MARK],
				rosterModel.getGroupMark());
		if (rosterModel.isHasGroupType()) {
			values.put(RosterModel.COLUMN_NAME[RosterModel.GROUP_TYPE],
					rosterModel.getGroupType());
		}
		return values;
	}

	/*** 获取所有联系人列表 */
	public List<RosterModel> getRosterList() {
		Cursor cursor = null;
		try {
			openReadableDB();
			List<RosterModel> rosterList = new ArrayList<RosterModel>();
			cursor = query("select * from roster_table");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Adding at index 0 reverses the cursor order: rows read as A, B, C come back
					// as C, B, A.
					rosterList.add(0, createRosterModel(cursor));
				}
			}
			return rosterList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This runs on both the return path and the exception path. It receives null if query
			// threw before the cursor was assigned.
			closeDb(cursor);
		}
		// This is reached only after an exception. A table with no rows yields an empty list
		// instead.
		return null;
	}

	/** 通过rosterId和类型获取联系人对象 */
	public RosterModel getRosterByRosterId(int rosterId,int type) {
		Cursor cursor = null;
		try {
			openReadableDB();
			// If no row matches, this blank model is returned rather than null. If several rows
			// match, the loop keeps the last one.
			RosterModel rosterModel = new RosterModel();
			cursor = query("select * from roster_table where "
					+ RosterModel.COLUMN_NAME[RosterModel.ROSTER_ID] + "=" + rosterId+" and "+
					RosterModel.COLUMN_NAME[RosterModel.TYPE]+"="+type);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					rosterModel = createRosterModel(cursor);
				}
			}
			return rosterModel;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return null;
	}
	
	/** 通过userId获取联系人对象 */
	public RosterModel getRosterByUserId(int userId) {
		Cursor cursor = null;
		try {
			openReadableDB();
			// As with the rosterId lookup, no match returns a blank model and several matches keep
			// the last row read.
			RosterModel rosterModel = new RosterModel();
			cursor = query("select * from roster_table where "
					+ RosterModel.COLUMN_NAME[RosterModel.USER_ID] + "=" + userId);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					rosterModel = createRosterModel(cursor);
				}
			}
			return rosterModel;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return null;
	}
	
	/** 通过组ID查询列表 */
	public List<RosterModel> getRosterByGroupId(int groupId,int type) {
		Cursor cursor = null;
		try {
			openReadableDB();
			List<RosterModel> rosterList = new ArrayList<RosterModel>();
			// The type argument is compared with the GROUP_TYPE column, not TYPE. For groupId 3
			// and type 1 this reads "... where <group id column> = 3 and <group type column> = 1".
			cursor = query("select * from roster_table where "
					+ RosterModel.COLUMN_NAME[RosterModel.GROUP_ID] +
					" = " + groupId + " and "+
					RosterModel.COLUMN_NAME[RosterModel.GROUP_TYPE]+" = "+type);
			if (cursor != null) {				
				while (cursor.moveToNext()) {
					// Unlike getRosterList, rows keep the order the cursor returns them in.
					rosterList.add(createRosterModel(cursor));
				}
			}
			return rosterList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return null;
	}

	/*** 按类型获取联系人列表 */
	public List<RosterModel> getRosterByType(int type) {
		Cursor cursor = null;
		try {
			openReadableDB();
			List<RosterModel> rosterList = new ArrayList<RosterModel>();
			cursor = query("select * from roster_table where "
					+ RosterModel.COLUMN_NAME[RosterModel.TYPE] + "=" + type);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					rosterList.add(createRosterModel(cursor));
				}
			}
			return rosterList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return null;
	}

	/*** 把cursor 转换为RosterModel对象 */
	private RosterModel createRosterModel(Cursor cursor) {
		RosterModel rosterModel = new RosterModel();
		// If any read throws, the fields set before it stay and the rest are left as the
		// constructor set them. The partly filled model is still returned.
		try {
			rosterModel.setRosterId(cursor.getInt(cursor
					.getColumnIndex(RosterModel.COLUMN_NAME[RosterModel.ROSTER_ID])));
			rosterModel.setUserId(cursor.getInt(cursor
					.getColumnIndex(RosterModel.COLUMN_NAME[RosterModel.USER_ID])));
			rosterModel.setName(cursor.getString(cursor
					.getColumnIndex(RosterModel.COLUMN_NAME[RosterModel.NAME])));
			rosterModel.setRosterMark(cursor.getInt(cursor
					.getColumnIndex(RosterModel.COLUMN_NAME[RosterModel.ROSTER_MARK])));
			rosterModel.setGroupId(cursor.getInt(cursor
					.getColumnIndex(RosterModel.COLUMN_NAME[RosterModel.GROUP_ID])));
			rosterModel.setIconUrl(cursor.getString(cursor
					.getColumnIndex(RosterModel.COLUMN_NAME[RosterModel.ICON_URL])));
			rosterModel.setType(cursor.getInt(cursor
					.getColumnIndex(RosterModel.COLUMN_NAME[RosterModel.TYPE])));
			rosterModel.setGroupMark(cursor.getInt(cursor
					.getColumnIndex(RosterModel.COLUMN_NAME[RosterModel.GROUP_MARK])));
			rosterModel.setGroupType(cursor.getInt(cursor
					.getColumnIndex(RosterModel.COLUMN_NAME[RosterModel.GROUP_TYPE])));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rosterModel;
	}

	/*** 删除联系人 通过RosterID 和类型删除*/
	public boolean deleteRosterById(int rosterId, int type) {
		boolean deleteFlag = false;
		try {
			openWritableDB();

			// The ids are bound as strings, so rosterId 7 and type 2 become the arguments "7" and
			// "2". The result is whatever delete reports.
			deleteFlag = delete(
					"roster_table",
					RosterModel.COLUMN_NAME[RosterModel.ROSTER_ID]
							+ " = ?" + " and "+
							RosterModel.COLUMN_NAME[RosterModel.TYPE]+" = ?",
					new String[] { ""+rosterId ,""+type});
		} catch (Exception e) {
			e.printStackTrace();
			deleteFlag = false;
		}
		return deleteFlag;
	}
	
	/*** 删除联系人 通过RosterID 和GroupId删除*/
	public boolean deleteRosterByIdGroupId(int rosterId, int groupId) {
		boolean deleteFlag = false;
		try {
			openWritableDB();

			deleteFlag = delete(
					"roster_table",
					RosterModel.COLUMN_NAME[RosterModel.ROSTER_ID]
							+ " = ?" + " and "+
							RosterModel.COLUMN_NAME[RosterModel.GROUP_ID]+" = ?",
					new String[] { ""+rosterId ,""+groupId});
		} catch (Exception e) {
			e.printStackTrace();
			deleteFlag = false;
		}
		return deleteFlag;
	}
	/*** 删除聊天组下所有好友 */
	public boolean deleteRosterByGroupId(int groupId) {
		boolean deleteFlag = false;
		try {
			openWritableDB();

			// Removes every row in the group, whatever its roster id or type.
			deleteFlag = delete(
					"roster_table",
					RosterModel.COLUMN_NAME[RosterModel.GROUP_ID]
							+ " = ?",
					new String[] { ""+groupId });
		} catch (Exception e) {
			e.printStackTrace();
			deleteFlag = false;
		}
		return deleteFlag;
	}
	
	/*** 删除所有联系人列表*/
	public boolean deleteAllRosters() {
		boolean deleteFlag = false;
		try {
			openWritableDB();
			// A null where clause and null arguments select all rows in the table.
			deleteFlag = delete("roster_table", null, null);
		} catch (Exception e) {
			e.printStackTrace();
			deleteFlag = false;
		}
		return deleteFlag;
	}
	
	/*** 更新rosterModel 通过RosterId更新*/
	public void updateRoster(RosterModel rosterModel) {
		if (rosterModel == null) {
			return;
		}
		try {
			openWritableDB();
			// The update set covers only user id, icon, name and roster mark, so the key columns
			// and the group fields keep their stored values.
			ContentValues values = buildUpdateContentValues(rosterModel);
			// This is an upsert keyed on rosterId plus type. The existence check runs its own read
			// query before the write.
			if (isInRosterTable(rosterModel.getRosterId(),rosterModel.getType())) {
				update("roster_table", values,
						RosterModel.COLUMN_NAME[RosterModel.ROSTER_ID]+"= ? and "+
								RosterModel.COLUMN_NAME[RosterModel.TYPE]+"= ?",
						new String[] { String.valueOf(rosterModel.getRosterId()), String.valueOf(rosterModel.getType()) });
			} else {
				// A new row gets the full insert set from buildContentValues, not the smaller
				// update set built above.
				insert("roster_table", null, buildContentValues(rosterModel));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the values used to update an existing row. User id, icon URL and name are added under
	 * their has-flags, and roster mark is added every time.
	 */
	private ContentValues buildUpdateContentValues(RosterModel rosterModel) {
		ContentValues values = new ContentValues();
		if (rosterModel.isHasUserId()) {
			values.put(RosterModel.COLUMN_NAME[RosterModel.USER_ID],
					rosterModel.getUserId());
		}
		if (rosterModel.isHasIconUrl()) {
			values.put(RosterModel.COLUMN_NAME[RosterModel.ICON_URL],
					rosterModel.getIconUrl());
		}
		if (rosterModel.isHasUserName()) {
			values.put(RosterModel.COLUMN_NAME[RosterModel.NAME],
					rosterModel.getName());
		}
		// Roster mark has no flag check, so an update always overwrites it with the model's
		// current value.
		values.put(RosterModel.COLUMN_NAME[RosterModel.ROSTER_MARK],
				rosterModel.getRosterMark());
		return values;
	}

	/*** 更新新好友 */
	public void updateAndAddRoster(RosterModel rosterModel) {
		if (rosterModel == null) {
			return;
		}
		try {
			openWritableDB();
			// Here the full insert set is used in both branches. An update can therefore also
			// rewrite rosterId, type and the group fields when their flags are set.
			ContentValues values = buildContentValues(rosterModel);
			// This upsert is keyed on userId plus groupId, unlike updateRoster, which matches on
			// rosterId plus type.
			if (isInNewRosterTable(rosterModel.getUserId(),rosterModel.getGroupId())) {
				update("roster_table", values,
						RosterModel.COLUMN_NAME[RosterModel.USER_ID]+"= ? and "+
								RosterModel.COLUMN_NAME[RosterModel.GROUP_ID]+"= ? ",
						new String[] { String.valueOf(rosterModel.getUserId()) ,String.valueOf(rosterModel.getGroupId())});
			} else {
				insert("roster_table", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*** 按userId和groupId判断roster表中是否有某数据 */
	public boolean isInNewRosterTable(int userId,int groupId) {
		Cursor cursor = null;
		boolean isIn = false;
		try {
			openReadableDB();
			cursor = query(buildQuerySqlByGroupId(userId,groupId));
			// The row only counts when the cursor is non-null, non-empty and open, and it can move
			// to a first row.
			if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
				isIn = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		// This stays false when the query throws, so a failed read looks the same as a missing
		// row.
		return isIn;
	}

	/*** 按rosterId和类型判断roster表中是否有某数据 */
	public boolean isInRosterTable(int rosterId,int type) {
		Cursor cursor = null;
		boolean isIn = false;
		try {
			openReadableDB();
			cursor = query(buildQuerySql(rosterId,type));
			if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
				isIn = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return isIn;
	}
	
	/*** 按userId判断roster表中是否有某数据 */
	public boolean isInRosterTableByUserId(int userId) {
		Cursor cursor = null;
		boolean isIn = false;
		try {
			openReadableDB();
			cursor = query(buildQuerySqlByUserId(userId));
			if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
				isIn = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return isIn;
	}
	
	/**
	 * For userId 42 this yields "select * from roster_table where <user id column>=42", with the
	 * number written straight into the text.
	 */
	private String buildQuerySqlByUserId(int userId) {
		return "select * from roster_table where "
		+ RosterModel.COLUMN_NAME[RosterModel.USER_ID] + "=" + userId;
	}
	
	/*** 按rosterId和groupId判断roster表中是否有某数据 */
	public boolean isHasDiffentRosterId(int rosterId, int groupId) {
		// Returns true when at least one row has both the given rosterId and the given groupId.
		Cursor cursor = null;
		boolean isIn = false;
		try {
			openReadableDB();
			cursor = query(buildQueryDiffentGroupSql(rosterId, groupId));
			if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
				isIn = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return isIn;
	}

	
	/**
	 * For userId 5 and groupId 9 the where clause reads "<user id column> = 5 and <group id
	 * column> = 9".
	 */
	private String buildQuerySqlByGroupId(int userId,int groupId) {
		return "select * from roster_table where "
		+ RosterModel.COLUMN_NAME[RosterModel.USER_ID] + " = "
		+ userId + " and " 
		+ RosterModel.COLUMN_NAME[RosterModel.GROUP_ID] + " = "
		+ groupId;
	}
	
	/**
	 * For rosterId 7 and type 2 the where clause reads "<roster id column> = 7 and <type column> =
	 * 2". updateRoster relies on this through isInRosterTable.
	 */
	private String buildQuerySql(int rosterId,int type) {
		return "select * from roster_table where "
		+ RosterModel.COLUMN_NAME[RosterModel.ROSTER_ID] + " = "
		+ rosterId + " and " 
		+ RosterModel.COLUMN_NAME[RosterModel.TYPE] + " = "
		+ type;
	}

	private String buildQueryDiffentGroupSql(int rosterId, int groupId) {
		return "select * from roster_table where "
		+ RosterModel.COLUMN_NAME[RosterModel.ROSTER_ID] + "="
		+ rosterId + " and " 
		+ RosterModel.COLUMN_NAME[RosterModel.GROUP_ID] + "="
		+ groupId;
	}

	/*** 判断cursor是否可有用*/
	private boolean checkCursorAvaible(Cursor cursor) {
		// Null is tested first, so getCount is never called on a null cursor. A zero count also
		// counts as unusable.
		if (cursor == null || cursor.getCount() <= 0) {
			return false;
		}
		// Even with rows present, a closed cursor is reported as unusable.
		return !cursor.isClosed();
	}
}
