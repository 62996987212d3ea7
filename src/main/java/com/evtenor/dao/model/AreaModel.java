/*
 * Defines the SQLite table for area records and a Serializable object that holds one area.
 * COLUMN_NAME lists the column names in table order, and the int constants ID through KINDER_MARK
 * index into it. CREATE_SQL, and any code that reads or builds columns by position, depends on
 * those constants matching the array order. The object carries the same fields as the schema
 * except the row id.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

/**
 * 幼儿园地区
 */
public class AreaModel implements BaseColumns, Serializable {
	
	public static final String TABLE_NAME = "area_table";
	/**
	 * Each name's position must equal its index constant below, so "areaName" at position 2 pairs
	 * with AREA_NAME = 2. Reordering the array without renumbering the constants would shift every
	 * column name.
	 */
	public static final String[] COLUMN_NAME = {"_id",
												"areaCode",
												"areaName",
												"sort_letter",
												"kinder_mark"};
	
	/**
	 * Reads the index constants declared further down. That works because they are compile-time
	 * constants, so the string becomes area_table with _id INTEGER PRIMARY KEY followed by the
	 * other four columns in array order. IF NOT EXISTS lets the statement run on a database that
	 * already has the table without raising an error.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+
										    TABLE_NAME + "("+
										    COLUMN_NAME[AreaModel.ID] + " INTEGER PRIMARY KEY,"+
										    COLUMN_NAME[AreaModel.AREA_CODE] + " TEXT,"+
									        COLUMN_NAME[AreaModel.AREA_NAME] + " TEXT,"+
									        COLUMN_NAME[AreaModel.AREA_SORT_LETTER] + " TEXT,"+
									        COLUMN_NAME[AreaModel.KINDER_MARK] + " INTEGER"+
									        ");";
	public static final int ID = 0;
	public static final int AREA_CODE = 1;
	public static final int AREA_NAME = 2;
	public static final int AREA_SORT_LETTER = 3;
	public static final int KINDER_MARK = 4;
	
	
	private String areaCode;
	private String areaName;
	private String sortLetters;	//中文转换成ASCII值的第一个字母
	private int kinderMark;
	
	public AreaModel() {
	}
	

	
	/**
	 * sortLetters is not set here and stays null until setSortLetters is called.
	 */
	public AreaModel(String areaCode,String areaName, int kinderMark) {
		super();
		this.areaCode = areaCode;
		this.areaName = areaName;
		this.kinderMark = kinderMark;
	}



	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	public int getKinderMark() {
		return kinderMark;
	}
	public void setKinderMark(int kinderMark) {
		this.kinderMark = kinderMark;
	}
	
	
}
