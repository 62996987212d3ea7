/*
 * Defines card_table and a Serializable object linking a cardId and cardLabel to a userId,
 * studentId and schoolId. COLUMN_NAME positions match ID through SCHOOL_ID, and CREATE_SQL builds
 * the table from them. The static getters expose the table name, the SQL, the column array and
 * some index constants.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

/**
 * 白名单实体类
 */
public class CardInfoModel implements BaseColumns,Serializable {

	public static final String TABLE_NAME = "card_table";
	public static final String[] COLUMN_NAME = { "_id","cardId","cardLabel", "userId", "studentId","schoolId"};

	
	/**
	 * cardId and cardLabel are TEXT, and the three ids are INTEGER; _id, as INTEGER PRIMARY KEY,
	 * is the SQLite row id.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+
			TABLE_NAME + "("+
		    COLUMN_NAME[CardInfoModel.ID] + " INTEGER PRIMARY KEY,"+
		    COLUMN_NAME[CardInfoModel.CARDID] + " TEXT,"+
		    COLUMN_NAME[CardInfoModel.CARDLABEL] + " TEXT,"+
	        COLUMN_NAME[CardInfoModel.USERID] + " INTEGER,"+
	        COLUMN_NAME[CardInfoModel.STUDENT_ID] + " INTEGER,"+
	        COLUMN_NAME[CardInfoModel.SCHOOL_ID] + " INTEGER"+
	        ");";

	public static final int ID = 0;
	public static final int CARDID = 1;
	public static final int CARDLABEL = 2;
	public static final int USERID = 3;
	public static final int STUDENT_ID = 4;
	public static final int SCHOOL_ID = 5;
	
	private String cardId;
	private String cardLabel;
	private int userId;
	private int studentId;
	private int schoolId;
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardLabel() {
		return cardLabel;
	}

	public void setCardLabel(String cardLabel) {
		this.cardLabel = cardLabel;
	}

	/**
	 * Returns the shared array itself. A caller that writes into it changes the column names every
	 * user of COLUMN_NAME sees, while CREATE_SQL, already built, stays as it was.
	 */
	public static String[] getColumnName() {
		return COLUMN_NAME;
	}

	public static String getCreateSql() {
		return CREATE_SQL;
	}

	public int getStudentId() {
		return studentId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	/**
	 * Returns the column position 2, not any card's label.
	 */
	public static int getCardlabel() {
		return CARDLABEL;
	}

	/**
	 * Returns the column position 0 of _id, not a record id; the class keeps no row id field.
	 */
	public static int getId() {
		return ID;
	}

	public static String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Returns the column position 3 of userId; getUserId above returns the actual user id.
	 */
	public static int getUserid() {
		return USERID;
	}
	
}
