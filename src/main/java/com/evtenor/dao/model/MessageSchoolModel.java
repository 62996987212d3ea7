/*
 * Describes the local table of schools used by the message wall and holds one row, plus three
 * selection flags kept only in memory. The schema follows the same pattern as the other models:
 * CREATE_SQL looks names up in COLUMN_NAME through the index constants.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

/**
 * 留言墙的幼儿园表
 */
public class MessageSchoolModel implements BaseColumns, Serializable
{
	
	public static final String TABLE_NAME = "message_school_table";
	
	/**
	 * Seven names in table order, starting with BaseColumns._ID ("_id"). The constants from ID to
	 * SORT_LETTERS must match these positions.
	 */
	public static final String[] COLUMN_NAME = {  _ID, "school_id", "school_name",
			"school_icon", "server_anchor", "privileges", "sort_letters" };
	
	public static final int ID 				= 0;
	public static final int SCHOOL_ID 		= 1;
	public static final int SCHOOL_NAME 	= 2;
	public static final int SCHOOL_ICON 	= 3;
	public static final int SERVER_ANCHOR	= 4;
	public static final int PRIVILEGES 		= 5;
	public static final int SORT_LETTERS 	= 6;
	
	/**
	 * Gives "CREATE TABLE IF NOT EXISTS message_school_table(_id INTEGER PRIMARY KEY,school_id
	 * INTEGER,school_name TEXT,school_icon INTEGER,server_anchor INTEGER,privileges
	 * INTEGER,sort_letters TEXT);".
	 */
	public static final String CREATE_SQL = (
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(")
			.concat(COLUMN_NAME[ID] 		+ " INTEGER PRIMARY KEY,").concat(
					COLUMN_NAME[SCHOOL_ID] 	+ " INTEGER,").concat(
					COLUMN_NAME[SCHOOL_NAME] + " TEXT,").concat(
					COLUMN_NAME[SCHOOL_ICON] + " INTEGER,").concat(
					COLUMN_NAME[SERVER_ANCHOR] + " INTEGER,").concat(
					COLUMN_NAME[PRIVILEGES] + " INTEGER,").concat(
					COLUMN_NAME[SORT_LETTERS] + " TEXT").concat(
					");");
	
	
	private int schoolId;				// 幼儿园 id
	private String schoolName;			// 幼儿园 名称
	private int schoolIcon;				// 幼儿园 logo
	private String sortLetters; // 台头字母
	private int serverAnchor;					// 服务器上锚点
	private int privileges;				// 老师所拥有对每一个班级的权限
	
	/**
	 * These flags are public and also have accessors, so they can be read or written either way.
	 * None has a column, so each new object starts with all three false and the table never stores
	 * them.
	 */
	public boolean isChecked = false;
	public boolean isClassSocialSelected = false;
	public boolean isNotifySelected = false;
	
	/**
	 * The method and the field share the name isNotifySelected; Java keeps them apart because the
	 * method is called with parentheses.
	 */
	public boolean isNotifySelected() {
		return isNotifySelected;
	}

	public void setNotifySelected(boolean isNotifySelected) {
		this.isNotifySelected = isNotifySelected;
	}

	public boolean isClassSocialSelected() {
		return isClassSocialSelected;
	}

	public void setClassSocialSelected(boolean isClassSocialSelected) {
		this.isClassSocialSelected = isClassSocialSelected;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getSchoolIcon() {
		return schoolIcon;
	}

	public void setSchoolIcon(int schoolIcon) {
		this.schoolIcon = schoolIcon;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public int getPrivileges() {
		return privileges;
	}

	public void setPrivileges(int privileges) {
		this.privileges = privileges;
	}

	public int getServerAnchor() {
		return serverAnchor;
	}

	public void setServerAnchor(int serverAnchor) {
		this.serverAnchor = serverAnchor;
	}


}
