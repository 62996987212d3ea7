/*
 * Defines baby_year_table and a Serializable object for one year-and-month entry. The index
 * constants ID through COVER_PHOTO_ID point into COLUMN_NAME, and CREATE_SQL declares every column
 * from them as INTEGER. Adding a column means extending the array, adding the next index and
 * appending to CREATE_SQL in the same order.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

/**
 * 宝宝月份model
 */
public class BabyMonthModel implements BaseColumns, Serializable {
	
	public static final String TABLE_NAME = "baby_year_table";
	public static final String[] COLUMN_NAME = {"_id",
												"year",
												"month",
												"monthMark",
												"coverPhotoId"};
	
	/**
	 * _id is an INTEGER PRIMARY KEY, so SQLite uses it as the row id and assigns one when an
	 * insert leaves it out. IF NOT EXISTS makes a repeated run harmless.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+
											TABLE_NAME + "("+
										    COLUMN_NAME[BabyMonthModel.ID] + " INTEGER PRIMARY KEY,"+
										    COLUMN_NAME[BabyMonthModel.YEAR] + " INTEGER,"+
									        COLUMN_NAME[BabyMonthModel.MONTH] + " INTEGER,"+
									        COLUMN_NAME[BabyMonthModel.MONTH_MARK] + " INTEGER,"+
									        COLUMN_NAME[BabyMonthModel.COVER_PHOTO_ID] + " INTEGER"+
									        ");";
	public static final int ID = 0;
	public static final int YEAR = 1;
	public static final int MONTH = 2;
	public static final int MONTH_MARK = 3;//宝宝月份排序标记
	public static final int COVER_PHOTO_ID = 4;//月份封面照片id
	
	private int year;
	private int month;
	private int monthMark;
	private int coverPhotoId;
	/**
	 * isNew has no entry in COLUMN_NAME or CREATE_SQL, so the table never stores it; a freshly
	 * built object reads false.
	 */
	private boolean isNew;//虚拟属性
	
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getMonthMark() {
		return monthMark;
	}
	public void setMonthMark(int monthMark) {
		this.monthMark = monthMark;
	}
	public int getCoverPhotoId() {
		return coverPhotoId;
	}
	public void setCoverPhotoId(int coverPhotoId) {
		this.coverPhotoId = coverPhotoId;
	}
	public boolean isNew() {
		return isNew;
	}
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	
}
