/*
 * Describes the local table of schools used for card records and holds one such row in memory.
 * COLUMN_NAME, the index constants and CREATE_SQL follow the same name-by-index pattern as the
 * other models, and the getters and setters carry one row's values.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

/**
 * 通信录刷卡幼儿园表
 */
public class KqCardSchoolModel implements BaseColumns, Serializable
{
	
	public static final String TABLE_NAME = "kq_card_school_table";
	
	public static final String[] COLUMN_NAME = {  _ID, "school_Id", "school_name",
			"school_icon", "anchor" };
	
	public static final int ID 				= 0;
	public static final int SCHOOL_ID 		= 1;
	public static final int SCHOOL_NAME 	= 2;
	public static final int SCHOOL_ICON 	= 3;
	public static final int ANCHOR			= 4;
	
	/**
	 * Builds "CREATE TABLE IF NOT EXISTS kq_card_school_table(_id INTEGER PRIMARY KEY,school_Id
	 * INTEGER,school_name TEXT,school_icon INTEGER,anchor INTEGER);".
	 */
	public static final String CREATE_SQL = (
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(")
			.concat(COLUMN_NAME[ID] 		+ " INTEGER PRIMARY KEY,").concat(
					COLUMN_NAME[SCHOOL_ID] 	+ " INTEGER,").concat(
					COLUMN_NAME[SCHOOL_NAME] + " TEXT,").concat(
					COLUMN_NAME[SCHOOL_ICON] + " INTEGER,").concat(
					COLUMN_NAME[ANCHOR] 	+ " INTEGER").concat(
					");");
	
	private int schoolId;				// 幼儿园 id
	private String schoolName;			// 幼儿园 名称
	private int schoolIcon;				// 幼儿园 logo
	private int anchor;					// 锚点
	/**
	 * No column in CREATE_SQL holds action, so this value lives only on the object and starts at
	 * 0.
	 */
	private int action;					// 从服务器获取数据后对本地数据的操作

	public int getSchoolId()
	{
		return schoolId;
	}
	public void setSchoolId(int schoolId)
	{
		this.schoolId = schoolId;
	}
	public String getSchoolName()
	{
		return schoolName;
	}
	public void setSchoolName(String schoolName)
	{
		this.schoolName = schoolName;
	}
	public int getSchoolIcon()
	{
		return schoolIcon;
	}
	public void setSchoolIcon(int schoolIcon)
	{
		this.schoolIcon = schoolIcon;
	}
	public int getAnchor()
	{
		return anchor;
	}
	public void setAnchor(int anchor)
	{
		this.anchor = anchor;
	}
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
	}
	
	
}
