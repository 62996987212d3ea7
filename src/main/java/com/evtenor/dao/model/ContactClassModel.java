/*
 * Maps one row of the contact class table to a serializable object. The index constants select
 * names from COLUMN_NAME, and CREATE_SQL assembles the table definition from those same names in
 * that order. The three-argument constructor fills only the class id, name and school id, leaving
 * the other fields at zero or null. The two selection flags, isChecked and publicPhotoChecked,
 * exist only on the object and are public fields as well as having accessors.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class ContactClassModel implements BaseColumns, Serializable {
    public static final String TABLE_NAME = "contact_class_table";

    /**
     * Each constant is the index of its column name in COLUMN_NAME. SCHOOL_ID is 5 here but 7 in
     * ContactChannelModel and 1 in ContactSchoolModel, so indexes cannot be shared across these
     * classes.
     */
    public static final int ID = 0;
    public static final int CLASS_ID = 1;
    public static final int CLASS_NAME = 2;
    public static final int SERVER_ANCHOR = 3;
    public static final int PRIVILEGES = 4;
    public static final int SCHOOL_ID = 5;
    public static final int CLASS_TYPE = 6;
    public static final int SORT_LETTERS = 7;

    public static final String[] COLUMN_NAME = new String[]{BaseColumns._ID, "class_id",
            "class_name", "server_anchor", "privileges", "school_id", "class_type", "sort_letters"};

    /**
     * With IF NOT EXISTS, running this on a database that already has the table does nothing.
     * Edits to the column list therefore reach only tables created afresh.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COLUMN_NAME[ID] + " INTEGER PRIMARY KEY," + COLUMN_NAME[CLASS_ID] + " INTEGER," +
            COLUMN_NAME[CLASS_NAME] + " TEXT," + COLUMN_NAME[SERVER_ANCHOR] + " INTEGER," +
            COLUMN_NAME[PRIVILEGES] + " INTEGER," + COLUMN_NAME[SCHOOL_ID] + " INTEGER," +
            COLUMN_NAME[CLASS_TYPE] + " INTEGER," +
            COLUMN_NAME[SORT_LETTERS] + " TEXT);";

    private int classId;

    private String className;
    private String sortLetters;
    private int serverAnchor;
    private int privileges;

    private int schoolId;
    private int classType;

    /**
     * Public and also exposed through isChecked and setChecked, so callers may write it either
     * way. Neither this flag nor publicPhotoChecked has a column in CREATE_SQL.
     */
    public boolean isChecked = false;
    public boolean publicPhotoChecked = false;

    public ContactClassModel() {}

    /**
     * Serves callers that know only the class identity and its school. serverAnchor, privileges
     * and classType stay 0, and sortLetters stays null.
     */
    public ContactClassModel(int classId, String className, int schoolId) {
        this.classId = classId;
        this.className = className;
        this.schoolId = schoolId;
    }


    public boolean isPublicPhotoChecked() {
        return publicPhotoChecked;
    }

    public void setPublicPhotoChecked(boolean publicPhotoChecked) {
        this.publicPhotoChecked = publicPhotoChecked;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public int getServerAnchor() {
        return serverAnchor;
    }

    public void setServerAnchor(int serverAnchor) {
        this.serverAnchor = serverAnchor;
    }

    public int getPrivileges() {
        return privileges;
    }

    public void setPrivileges(int privileges) {
        this.privileges = privileges;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public int getClassType() {
        return classType;
    }

    public void setClassType(int classType) {
        this.classType = classType;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
