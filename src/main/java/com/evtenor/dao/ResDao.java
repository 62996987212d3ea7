/*
 * Keeps resource records in the SQLite table "resUrl_table", one row per resource type, and maps
 * rows to and from ResModel. The write methods first look up whether a type already has a row and
 * then update that row or insert a new one. The list variant can also delete rows. Each method
 * opens the database through the base class before its query and passes the cursor to closeDb
 * afterwards. The write methods are synchronized on this instance.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evtenor.dao.model.ResModel;

import java.util.ArrayList;
import java.util.List;

public class ResDao extends AppBaseAbstractDao {

	public ResDao(Context context) {
		super(context);
	}

	/**
	 * Each model triggers its own existence lookup before the write. Action 3 deletes an existing
	 * row and is skipped for an absent type. Example: type 5 present with action 3 calls
	 * deleteRes(5), while type 8 absent with action 3 writes nothing. One try wraps the whole
	 * loop, so an exception stops the remaining models and is only printed.
	 */
	public synchronized void updateAndAddRes(List<ResModel> resModels) {

		if (resModels != null && resModels.size() > 0) {
			try {
				openWritableDB();
				for (ResModel resModel : resModels) {
					ContentValues values = buildContentValues(resModel);

					if (isInRosterGroupListTable(resModel.getResType())) {
						// action 3 marks the resource as removed
						if (resModel.getAction() == 3) {
							deleteRes(resModel.getResType());
						} else {
							update("resUrl_table", values,
									ResModel.COLUMN_NAME[ResModel.RES_TYPE] + "= ?",
									new String[] { String.valueOf(resModel
											.getResType()) });
						}
					} else {
						if (resModel.getAction() != 3) {
							insert("resUrl_table", null,
									values);
						}
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Unlike the list variant, this ignores the action and never deletes, so it always updates or
	 * inserts.
	 */
	public synchronized void updateAndAddRes(ResModel resModel) {

		if (resModel == null) {
			return;
		}
		try {
			openWritableDB();
			ContentValues values = buildContentValues(resModel);

			if (isInRosterGroupListTable(resModel.getResType())) {
				update("resUrl_table", values,
						ResModel.COLUMN_NAME[ResModel.RES_TYPE] + "= ?",
						new String[] { String.valueOf(resModel.getResType()) });
			} else {
				insert("resUrl_table", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns an empty list when the table has no rows, and null only when an exception occurs.
	 */
	public List<ResModel> getRestList() {
		List<ResModel> restModelList = null;
		Cursor restListCursor = null;
		try {
			openReadableDB();
			restModelList = new ArrayList<ResModel>();
			String sql = "select * from resUrl_table";
			restListCursor = query(sql);

			if (restListCursor != null) {
				while (restListCursor.moveToNext()) {
					ResModel toResModel = createResModel(restListCursor);
					restModelList.add(toResModel);
				}
			}
			closeDb(restListCursor);
		} catch (Exception ex) {

			closeDb(restListCursor);
			ex.printStackTrace();
			return null;

		} finally {
			closeDb(restListCursor);
		}
		return restModelList;
	}

	/**
	 * The int type is joined directly into the SQL. The loop keeps the last matching row. With no
	 * match, a blank ResModel is returned instead of null, so callers cannot tell "absent" from a
	 * real row by null.
	 */
	public ResModel getResByType(int type) {
		Cursor restListCursor = null;
		ResModel toResModel = null;
		try {
			openReadableDB();
			toResModel = new ResModel();
			String sql = "select * from resUrl_table"
					+ " where " + ResModel.COLUMN_NAME[ResModel.RES_TYPE] + "=" + type;

			restListCursor = query(sql);
			if (restListCursor != null) {
				while (restListCursor.moveToNext()) {
					toResModel = createResModel(restListCursor);
				}
			}
			closeDb(restListCursor);
		} catch (Exception ex) {

			closeDb(restListCursor);
			ex.printStackTrace();
			return null;

		} finally {
			closeDb(restListCursor);
		}
		return toResModel;
	}

	/**
	 * Columns are found by name. If one lookup fails, the fields after it keep their defaults and
	 * the partial model is still returned.
	 */
	private ResModel createResModel(Cursor restListCursor) {
		ResModel toResModel = new ResModel();
		try {
			toResModel.setResType(restListCursor.getInt(restListCursor
					.getColumnIndex(ResModel.COLUMN_NAME[ResModel.RES_TYPE])));
			toResModel.setResource(restListCursor.getString(restListCursor
					.getColumnIndex(ResModel.COLUMN_NAME[ResModel.RESOURCE])));
			toResModel.setKey(restListCursor.getString(restListCursor
					.getColumnIndex(ResModel.COLUMN_NAME[ResModel.KEY])));
			toResModel.setMark(restListCursor.getInt(restListCursor
					.getColumnIndex(ResModel.COLUMN_NAME[ResModel.MARK])));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toResModel;
	}

	private ContentValues buildContentValues(ResModel toResModel) {

		// The same four columns that createResModel reads back, so a written model round-trips
		// through the table.
		ContentValues values = new ContentValues();
		values.put(ResModel.COLUMN_NAME[ResModel.RES_TYPE], toResModel.getResType());
		values.put(ResModel.COLUMN_NAME[ResModel.RESOURCE], toResModel.getResource());
		values.put(ResModel.COLUMN_NAME[ResModel.KEY], toResModel.getKey());
		values.put(ResModel.COLUMN_NAME[ResModel.MARK], toResModel.getMark());

		return values;
	}

	/**
	 * 
	 * 判断该类型的资源是否在DB中存在
	 * 
	 * 
	 * 
	 * @param type
	 * 
	 * @return 存在时为 true
	 */

	public boolean isInRosterGroupListTable(int type) {

		boolean isExsit = false;

		String sql = buildQuerySql(type);

		Cursor cursor = null;

		try {

			openReadableDB();

			cursor = query(sql);

			// A type counts as present when its query returns at least one row. A null, empty or
			// closed cursor, or any exception, yields false, which makes the callers insert.
			if (checkCursorAvaible(cursor)) {
				if (cursor.moveToFirst()) {

					isExsit = true;

				}
			}
			closeDb(cursor);

		} catch (Exception ex) {

			closeDb(cursor);
			ex.printStackTrace();

		} finally {

			closeDb(cursor);

		}

		return isExsit;
	}

	private String buildQuerySql(int type) {
		String selection = "select * from resUrl_table where "
				+ ResModel.COLUMN_NAME[ResModel.RES_TYPE] + "=" + type;
		return selection;
	}

	/**
	 * Checks the row count before whether the cursor is closed.
	 */
	private boolean checkCursorAvaible(Cursor cursor) {

		boolean result = true;

		if (cursor == null) {

			result = false;

		} else {

			if (cursor.getCount() <= 0 || cursor.isClosed()) {

				result = false;

			}

		}

		return result;

	}

	public int getMaxAnchor() {
		int anchorMax = 0;
		// Sorting by mark in descending order with limit 0,1 keeps only the highest value.
		// Example: marks 3, 7 and 5 give 7. An empty table or an error gives 0.
		String sql = "select * from resUrl_table"
				+ " order by " + ResModel.COLUMN_NAME[ResModel.MARK] + " desc limit 0 , 1";
		Cursor cursor = null;
		try {

			openReadableDB();

			cursor = query(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {

					anchorMax = cursor.getInt(cursor
							.getColumnIndex(ResModel.COLUMN_NAME[ResModel.MARK]));
				}
			}
			closeDb(cursor);

		} catch (Exception ex) {

			closeDb(cursor);
			ex.printStackTrace();
			return 0;

		} finally {

			closeDb(cursor);
		}

		return anchorMax;
	}

	/**
	 * delete res by resType to db.
	 */
	public boolean deleteRes(int resType) {
		try {
			openWritableDB();
			// Returns whatever the base delete reports for the rows matching this type. An
			// exception gives false.
			return delete("resUrl_table", ResModel.COLUMN_NAME[ResModel.RES_TYPE]
					+ " =  ? ", new String[] { resType + "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	String getTableName() {
		return "resUrl_table";
	}

}
