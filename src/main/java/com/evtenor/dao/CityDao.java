/*
 * Keeps city records in city_table, keyed by the city-code column, and notifies listeners after a
 * batch write. The batch upsert asks isInCityTable for each city to choose update or insert, then
 * dispatches a CITY_LIST_REFRESH event. getMaxCityMark and updateCityMark share the mark column.
 * The caller reads the current highest mark and can then write a value to one city by code. Each
 * method opens a readable or writable database through the inherited helpers before it touches the
 * table. Exceptions are caught and printed, so callers get null, false, 0 or a default value
 * instead of an exception.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.evtenor.dao.model.CityModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;

import java.util.ArrayList;
import java.util.List;

public class CityDao extends AppBaseAbstractDao {

	public CityDao(Context context) {
		super(context);
	}

	@Override
	String getTableName() {
		return "city_table";
	}

	/**
	 * 修改常用城市排序值，用于最新选城市以便最近使用的城市显示在顶部
	 * 
	 * @param mark
	 * @param cityCode
	 */
	public void updateCityMark(int mark, String cityCode) {
		try {
			openWritableDB();
			ContentValues cv = new ContentValues();
			cv.put(CityModel.COLUMN_NAME[CityModel.CITY_MARK], mark);
			// String.valueOf turns a null code into the text "null", so the where clause then
			// matches only rows whose code is literally that text.
			update("city_table", cv, CityModel.COLUMN_NAME[CityModel.CITY_CODE] + "= ?", new String[] { String.valueOf(cityCode) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入多条记录
	 * 
	 * @param cities
	 */
	public synchronized void updateAndAddCity(List<CityModel> cities) {
		// A null or empty list does nothing and sends no refresh event. The method is synchronized
		// so that two batches cannot both find a code missing and both insert it.
		if (cities != null && cities.size() > 0) {
			try {
				openWritableDB();
				// The try wraps the whole loop, so an exception on one city stops the remaining
				// cities and skips the refresh event.
				for (CityModel cityModel : cities) {
					ContentValues contentValues = buildContentValues(cityModel);
					// Duplicates inside one list are handled in order. With two models for code
					// "A" and no stored row, the first is inserted and the second finds it and
					// updates it.
					if (isInCityTable(cityModel.getCityCode())) {
						update("city_table", contentValues, CityModel.COLUMN_NAME[CityModel.CITY_CODE] + "= ?",
								new String[] { String.valueOf(cityModel.getCityCode()) });
					} else {
						insert("city_table", null, contentValues);
					}
				}

				//通知页面更新
				EventCenter.dispatch(new Event(Source.CITY_LIST_REFRESH));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获得城市列表
	 */
	public List<CityModel> getCityList() {
		Cursor cursor = null;
		try {
			openReadableDB();
			List<CityModel> cityList = new ArrayList<CityModel>();

			// The query has no ORDER BY, so rows come back in storage order. Sorting by mark or
			// sort letters is left to the caller.
			cursor = query("select * from city_table");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					CityModel city = createCityModel(cursor);
					cityList.add(city);
				}
			}

			// An empty table gives an empty list, but an exception gives null at the end, so
			// callers must handle both.
			return cityList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}

		return null;
	}

	private CityModel createCityModel(Cursor cursor) {
		// If any column read fails, the exception is caught and the model comes back with only the
		// fields set before the failure.
		CityModel city = new CityModel();
		try {
			city.setCityCode(cursor.getString(cursor.getColumnIndex(CityModel.COLUMN_NAME[CityModel.CITY_CODE])));
			city.setCityName(cursor.getString(cursor.getColumnIndex(CityModel.COLUMN_NAME[CityModel.CITY_NAME])));
			city.setSortLetters(cursor.getString(cursor.getColumnIndex(CityModel.COLUMN_NAME[CityModel.CITY_SORT_LETTER])));
			city.setCityMark(cursor.getInt(cursor.getColumnIndex(CityModel.COLUMN_NAME[CityModel.CITY_MARK])));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return city;
	}

	/**
	 * @param city
	 */
	private ContentValues buildContentValues(CityModel city) {
		// All four columns are written, including the code, so an update rewrites the code with
		// the same value it was matched on.
		ContentValues cv = new ContentValues();
		cv.put(CityModel.COLUMN_NAME[CityModel.CITY_CODE], city.getCityCode());
		cv.put(CityModel.COLUMN_NAME[CityModel.CITY_NAME], city.getCityName());
		cv.put(CityModel.COLUMN_NAME[CityModel.CITY_SORT_LETTER], city.getSortLetters());
		cv.put(CityModel.COLUMN_NAME[CityModel.CITY_MARK], city.getCityMark());
		return cv;
	}

	/**
	 * 判断数据库中是否已经有了这个城市
	 * 
	 * @param cityCode
	 */
	public boolean isInCityTable(String cityCode) {
		boolean flag = false;
		Cursor cursor = null;
		try {
			openReadableDB();
			cursor = query(buildQuerySql(cityCode));
			// A null, empty or closed cursor counts as "not present".
			if (checkCursorAvaible(cursor)) {
				if (cursor.moveToFirst()) {
					flag = true;
				}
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
		return flag;
	}

	/**
	 * 根据城市code构建查询语句
	 * 
	 * @param cityCode
	 */
	private String buildQuerySql(String cityCode) {
		// sqlEscapeString quotes the code and doubles any inner quote, so a'b becomes 'a''b'. A
		// null code becomes the SQL literal null, and "col=null" is never true in SQL, so a null
		// code never matches.
		String codeLiteral = cityCode == null ? "null" : DatabaseUtils.sqlEscapeString(cityCode);
		return "select * from city_table where " + CityModel.COLUMN_NAME[CityModel.CITY_CODE] + "=" + codeLiteral;
	}

	private boolean checkCursorAvaible(Cursor cursor) {
		// Null is tested first so that getCount is never called on a null cursor.
		if (cursor == null || cursor.getCount() <= 0 || cursor.isClosed()) {
			return false;
		}
		return true;
	}

	/**
	 * 根据城市code获取城市信息
	 * 
	 * @param cityCode
	 */
	public CityModel getCityById(String cityCode) {
		Cursor cursor = null;
		try {
			openReadableDB();
			// If no row matches, a blank model is returned, not null. If several rows share the
			// code, the loop keeps the last one.
			CityModel city = new CityModel();
			cursor = query(buildQuerySql(cityCode));

			if (cursor != null) {
				while (cursor.moveToNext()) {
					city = createCityModel(cursor);
				}
			}
			closeDb(cursor);
			return city;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 找出最大的最新城市标识，用在修改城市时标识最近的最新城市
	 */
	public int getMaxCityMark() {
		Cursor cursor = null;
		int cityMark = 0;
		try {
			openReadableDB();
			// "limit 0 , 1" keeps only the row with the highest mark. For marks 3, 7 and 5 the
			// result is 7, and an empty table leaves 0.
			cursor = query("select * from city_table order by " + CityModel.COLUMN_NAME[CityModel.CITY_MARK] + " desc limit 0 , 1");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					cityMark = cursor.getInt(cursor.getColumnIndex(CityModel.COLUMN_NAME[CityModel.CITY_MARK]));
				}
			}
		} catch (Exception e) {
			cityMark = 0;
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}

		return cityMark;
	}

	/**
	 * 根据城市CODE删除字段
	 * 
	 * @param cityCode
	 */
	public boolean deleteCityById(String cityCode) {
		boolean result = false;
		try {
			openWritableDB();
			// The result comes from the inherited delete. It stays false when an exception is
			// caught.
			result = delete("city_table", CityModel.COLUMN_NAME[CityModel.CITY_CODE] + " = ?", new String[] { cityCode });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
