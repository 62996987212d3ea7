/*
 * Stores per-month rows in "baby_year_table", keyed by the pair of year (COLUMN_NAME[1]) and month
 * (COLUMN_NAME[2]), along with a month mark (COLUMN_NAME[3]) and a cover photo id
 * (COLUMN_NAME[4]). Writes are upserts: isInMonthListTable runs a lookup query first, then the row
 * is updated by year and month or inserted. The mark is written only by updateMonthMark, which is
 * separate from the upserts. Reads return models ordered newest month first. Deleting by photo id
 * dispatches a BABY_PHOTO_THUM event. Exceptions are caught and printed, and callers get null or
 * false.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;

import java.util.ArrayList;
import java.util.List;

public class BabyMonthDao extends AbstractDao {

	public BabyMonthDao(Context context) {
		super(context);
	}

	/**
	 * 单个更新或者添加
	 * 
	 * @param yearMonth
	 */
	public void updateAndAddMonth(BabyMonthModel yearMonth) {
		// A null model is ignored without opening the database.
		if (null == yearMonth)
			return;
		try {
			openWritableDB();
			ContentValues values = buildContentValues(yearMonth);
			// The existence check opens a readable database and closes its own cursor before the
			// write runs.
			boolean res = isInMonthListTable(yearMonth.getYear(), yearMonth.getMonth());
			if (res)
				update("baby_year_table", values,
						BabyMonthModel.COLUMN_NAME[1] + "= ? and "
								+ BabyMonthModel.COLUMN_NAME[2] + "= ?",
						new String[] { String.valueOf(yearMonth.getYear()),
								String.valueOf(yearMonth.getMonth()) });
			else
				insert("baby_year_table", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 批量更新
	 * 
	 * @param list
	 */
	public void updateAndAddMonth(List<BabyMonthModel> list) {
		// A null or empty list returns at once. Unlike the single upsert, a null element in the
		// list would throw inside the loop, and the catch would end the batch with the earlier
		// rows already written.
		if (null == list || list.size() <= 0) {
			return;
		}

		try {
			openWritableDB();
			for (BabyMonthModel yearMonth : list) {
				ContentValues values = buildContentValues(yearMonth);

				boolean res = isInMonthListTable(yearMonth.getYear(), yearMonth.getMonth());
				if (res) {
					update("baby_year_table", values,
							BabyMonthModel.COLUMN_NAME[1] + "= ? and "
									+ BabyMonthModel.COLUMN_NAME[2] + "= ?",
							new String[] { String.valueOf(yearMonth.getYear()),
									String.valueOf(yearMonth.getMonth()) });
				} else {
					insert("baby_year_table", null, values);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The mark column COLUMN_NAME[3] is not included, so an update keeps a row's existing mark; a
	 * freshly inserted row gets no mark from this method.
	 */
	private ContentValues buildContentValues(BabyMonthModel yearMonth) {
		ContentValues values = new ContentValues();
		values.put(BabyMonthModel.COLUMN_NAME[1], yearMonth.getYear());
		values.put(BabyMonthModel.COLUMN_NAME[2], yearMonth.getMonth());
		values.put(BabyMonthModel.COLUMN_NAME[4], yearMonth.getCoverPhotoId());
		return values;
	}

	/**
	 * 更新月份的标识
	 * 
	 * @param yearMonth
	 */
	public void updateMonthMark(BabyMonthModel yearMonth) {
		// Only the mark column is written, matched on year and month. If no row matches, nothing
		// is written and no row is created.
		update("baby_year_table", updateContentValue(yearMonth),
				BabyMonthModel.COLUMN_NAME[1] + "= ? and "
						+ BabyMonthModel.COLUMN_NAME[2] + "= ?",
				new String[] { String.valueOf(yearMonth.getYear()),
						String.valueOf(yearMonth.getMonth()) });
	}

	/**
	 * 查询某年的月份列表，按月份倒序
	 * 
	 * @param mYear
	 * @return
	 */
	public List<BabyMonthModel> getMonthList(int mYear) {
		Cursor cursor = null;
		try {
			openReadableDB();
			List<BabyMonthModel> result = new ArrayList<BabyMonthModel>();
			// The year is an int appended directly, so no quoting is needed. Rows come back with
			// months descending, for example 12, 11, and so on down to 1.
			String sql = "select * from baby_year_table where " + BabyMonthModel.COLUMN_NAME[1] + "=" + mYear
					+ " order by " + BabyMonthModel.COLUMN_NAME[2] + " desc ";
			cursor = query(sql);
			// Logs the full SQL at error level on every call.
			Log.e("sql...", sql + " ");
			if (null != cursor) {
				while (cursor.moveToNext()) {
					result.add(createBabyYearModel(cursor));
				}
			}
			// An empty list means no rows for that year; null means an exception was thrown.
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return null;
	}

	/**
	 * 查询所有月份
	 * 
	 * @return
	 */
	public List<BabyMonthModel> getAllMonthList() {
		Cursor cursor = null;
		try {
			openReadableDB();
			List<BabyMonthModel> result = new ArrayList<BabyMonthModel>();
			// Sorted by year descending, then by month descending within each year, so the newest
			// month comes first.
			String sql = "select * from baby_year_table"
					+ " order by " + BabyMonthModel.COLUMN_NAME[1] + " desc, "
					+ BabyMonthModel.COLUMN_NAME[2] + " desc ";
			cursor = query(sql);
			Log.e("sql...", sql + " ");
			if (null != cursor) {
				while (cursor.moveToNext()) {
					result.add(createBabyYearModel(cursor));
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

	/**
	 * 删除给定的photoId
	 * 
	 * @param photoId
	 * @return 有没有删除成功
	 */
	public boolean delePhotoId(int photoId) {
		boolean result = false;
		try {
			openWritableDB();
			// Removes every row whose cover photo id equals photoId. The event is dispatched
			// whether or not any row was deleted.
			result = delete("baby_year_table",
					BabyMonthModel.COLUMN_NAME[4] + " =  ? ", new String[] { "" + photoId });
			Log.e("result结果", "删了吗？" + result);
			EventCenter.dispatch(new Event(Source.BABY_PHOTO_THUM));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public boolean delePhotoMonth(int month) {
		boolean result = false;
		try {
			openWritableDB();
			// Matches on month only, so the rows for that month in every year are deleted.
			result = delete("baby_year_table",
					BabyMonthModel.COLUMN_NAME[2] + " =  ? ", new String[] { "" + month });
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private BabyMonthModel createBabyYearModel(Cursor cursor) {
		BabyMonthModel model = new BabyMonthModel();
		// A missing column is printed and skipped, so the returned model may be partly filled.
		try {
			model.setYear(cursor.getInt(cursor.getColumnIndex(BabyMonthModel.COLUMN_NAME[1])));
			model.setMonth(cursor.getInt(cursor.getColumnIndex(BabyMonthModel.COLUMN_NAME[2])));
			model.setMonthMark(cursor.getInt(cursor.getColumnIndex(BabyMonthModel.COLUMN_NAME[3])));
			model.setCoverPhotoId(cursor.getInt(cursor.getColumnIndex(BabyMonthModel.COLUMN_NAME[4])));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	private ContentValues updateContentValue(BabyMonthModel yearMonth) {
		ContentValues values = new ContentValues();
		values.put(BabyMonthModel.COLUMN_NAME[3], yearMonth.getMonthMark());
		return values;
	}

	/**
	 * 检查是否在表中
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public boolean isInMonthListTable(int year, int month) {
		Cursor cursor = null;
		boolean isHave = false;
		try {
			openReadableDB();
			cursor = query(buildQuerySql(year, month));
			// The cursor counts as a match only when it is non-null, has at least one row, is
			// still open and can move to its first row.
			if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
				isHave = true;
			}
			closeDb(cursor);
		} catch (Exception e) {
			closeDb(cursor);
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		// False both when no row matches and when the query fails.
		return isHave;
	}

	private String buildQuerySql(int year, int month) {
		StringBuilder sb = new StringBuilder("select * from ").append(
				"baby_year_table").append(" where ");
		// For year 3 and month 7 this appends "...=3 and ...=7" to the where clause.
		sb.append(BabyMonthModel.COLUMN_NAME[1]).append("=").append(year).append(" and ")
				.append(BabyMonthModel.COLUMN_NAME[2]).append("=").append(month);
		return sb.toString();
	}

	private boolean checkCursorAvaible(Cursor cursor) {
		if (cursor == null || cursor.getCount() <= 0 || cursor.isClosed()) {
			return false;
		}
		return true;
	}

	@Override
	String getTableName() {
		return "baby_year_table";
	}
}
