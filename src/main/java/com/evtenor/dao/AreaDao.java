/*
 * Stores and reads area rows in "area_table" through the open, query, insert, update and delete
 * helpers inherited from AppBaseAbstractDao. The area code, held in column COLUMN_NAME[1], is the
 * key for every lookup, update and delete. The batch write checks each model with isInAreaTable
 * and then updates or inserts it. Once the whole batch is written, it dispatches an
 * AREA_LIST_REFRESH event. Reads turn each cursor row into an AreaModel through createAreaModel.
 * Exceptions are caught and printed, so callers get null, false or a default model instead of an
 * error.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evtenor.dao.model.AreaModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;

import java.util.ArrayList;
import java.util.List;

/**
 * 对地区数据库的操作方法
 */
public class AreaDao extends AppBaseAbstractDao {

	public AreaDao(Context mContext) {
		super(mContext);
	}

	/**
	 * Synchronized so that two batch calls on the same instance cannot interleave the existence
	 * check and the write for a code. A null or empty list returns before the database is opened
	 * and before any event is sent.
	 */
	public synchronized void updateAndAddArea(List<AreaModel> list) {

		if (null == list || list.size() <= 0) {
			return;
		}

		try {
			openWritableDB();
			for (AreaModel areaModel : list) {
				ContentValues values = buildContentValues(areaModel);
				boolean res = isInAreaTable(areaModel.getAreaCode());
				if (res) {
					update("area_table", values, AreaModel.COLUMN_NAME[1] + "= ?",
							new String[] { String.valueOf(areaModel.getAreaCode()) });
				} else {
					insert("area_table", null, values);
				}
			}

			// Sent only after every row is written; an exception part-way through skips the event
			// and leaves the rows already written in place.
			EventCenter.dispatch(new Event(Source.AREA_LIST_REFRESH));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty list when the table has no rows, and null only when an exception is thrown;
	 * the finally block hands the cursor to closeDb on both paths.
	 */
	public List<AreaModel> getAreaList() {
		Cursor cursor = null;
		try {
			openReadableDB();
			List<AreaModel> result = new ArrayList<AreaModel>();
			cursor = query("select * from area_table");
			if (null != cursor) {
				while (cursor.moveToNext()) {
					result.add(createAreaModel(cursor));
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return null;
	}

	// 更新地区的信息
	private ContentValues buildContentValues(AreaModel areaModel) {
		ContentValues values = new ContentValues();
		// The kinder mark column COLUMN_NAME[4] is not set here, so an update during the batch
		// leaves a row's existing mark unchanged; only updateAreaKinderMark writes it.
		values.put(AreaModel.COLUMN_NAME[1], areaModel.getAreaCode());
		values.put(AreaModel.COLUMN_NAME[2], areaModel.getAreaName());
		values.put(AreaModel.COLUMN_NAME[3], areaModel.getSortLetters());
		return values;
	}

	/**
	 * 判断该地区是否已在表中
	 * 
	 * @param areaCode
	 * @return
	 */
	public boolean isInAreaTable(String areaCode) {
		Cursor cursor = null;
		boolean isHave = false;
		try {
			openReadableDB();
			cursor = query(buildQuerySql(areaCode));
			if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
				isHave = true;
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// False both when no row matches and when the query fails.
		return isHave;
	}

	private String buildQuerySql(String areaCode) {
		StringBuilder sb = new StringBuilder("select * from ").append("area_table")
				.append(" where ");
		// The code is embedded as a quoted literal, not a bound argument, so it must go through
		// quoteSqlValue.
		sb.append(AreaModel.COLUMN_NAME[1]).append("=").append(quoteSqlValue(areaCode));
		return sb.toString();
	}

	// 将字符串转成SQL字面量，单引号转义
	private static String quoteSqlValue(String value) {
		// Null becomes the bare word null, and a comparison with NULL in SQL matches no row, so a
		// null code is never reported as present.
		if (value == null) {
			return "null";
		}
		// Each single quote is doubled, so O'Neil becomes 'O''Neil'.
		return "'" + value.replace("'", "''") + "'";
	}

	private boolean checkCursorAvaible(Cursor cursor) {
		// The null check comes first so that getCount and isClosed are never called on a null
		// cursor.
		if (cursor == null || cursor.getCount() <= 0 || cursor.isClosed()) {
			return false;
		}
		return true;
	}

	/**
	 * 根据areaId查询区域
	 * 
	 * @param mAreaId
	 * @return
	 */
	public AreaModel getAreaById(String mAreaId) {
		// Returns an empty AreaModel, not null, when no row matches; when several rows match, the
		// last one read wins; null is returned only on an exception.
		try {
			openReadableDB();
			AreaModel areaModel = new AreaModel();
			Cursor cursor = query("select * from area_table where "
					+ AreaModel.COLUMN_NAME[1] + "=" + quoteSqlValue(mAreaId));
			if (null != cursor) {
				while (cursor.moveToNext()) {
					areaModel = createAreaModel(cursor);
				}
			}
			closeDb(cursor);
			return areaModel;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 更新区域的幼儿园标识
	 */
	public void updateAreaKinderMark(int kinderMark, String areaCode) {
		try {
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(AreaModel.COLUMN_NAME[4], kinderMark);
			// Only the mark column changes; if no row has this code, nothing is written.
			update("area_table", values, AreaModel.COLUMN_NAME[1] + "= ?",
					new String[] { String.valueOf(areaCode) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AreaModel createAreaModel(Cursor cursor) {
		AreaModel model = new AreaModel();
		// If a column is missing, the exception is printed and the fields already set are kept, so
		// the model may be partly filled.
		try {
			model.setAreaCode(cursor.getString(cursor.getColumnIndex(AreaModel.COLUMN_NAME[1])));
			model.setAreaName(cursor.getString(cursor.getColumnIndex(AreaModel.COLUMN_NAME[2])));
			model.setSortLetters(cursor.getString(cursor.getColumnIndex(AreaModel.COLUMN_NAME[3])));
			model.setKinderMark(cursor.getInt(cursor.getColumnIndex(AreaModel.COLUMN_NAME[4])));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 根据areaCode删除某个区域
	 * 
	 * @param areaCode
	 */
	public boolean deleteAreaById(String areaCode) {
		boolean result = false;
		try {
			openWritableDB();
			// The result is whatever the inherited delete reports, and it stays false if an
			// exception is thrown.
			result = delete("area_table", AreaModel.COLUMN_NAME[1] + " = ?",
					new String[] { areaCode });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	String getTableName() {
		return "area_table";
	}

}
