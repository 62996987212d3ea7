/*
 * Describes one row of school_list_table: a school id, a name, an integer icon value and a
 * sort_letters string, with COLUMN_NAME, index constants into it and a CREATE_SQL string assembled
 * from both.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class SchoolListModel implements BaseColumns,Serializable {

    public static final String TABLE_NAME = "school_list_table";
    public static final int ID = 0;
    public static final int SCHOOL_ID = 1;
    public static final int SCHOOL_NAME = 2;
    public static final int SCHOOL_ICON = 3;
    public static final int SORT_LETTERS = 4;
    public static final String[] COLUMN_NAME = {
            _ID,
            "school_Id",
            "school_name",
            "school_icon",
            "sort_letters"
    };
    /**
     * Gives CREATE TABLE IF NOT EXISTS school_list_table(_id INTEGER PRIMARY KEY,school_Id
     * INTEGER,school_name TEXT,school_icon INTEGER,sort_letters TEXT); the icon is stored as an
     * integer, matching the int field.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"(" +
            COLUMN_NAME[ID]+" INTEGER PRIMARY KEY,"+
            COLUMN_NAME[SCHOOL_ID]+" INTEGER,"+
            COLUMN_NAME[SCHOOL_NAME]+" TEXT,"+
            COLUMN_NAME[SCHOOL_ICON]+" INTEGER,"+
            COLUMN_NAME[SORT_LETTERS]+" TEXT"+
            ");";

    /**
     * Each field matches one non-key column in COLUMN_NAME order; _id has no field.
     */
    private int schoolId;
    private String schoolName;
    private int schoolIcon;
    private String sortLetters;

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
}
