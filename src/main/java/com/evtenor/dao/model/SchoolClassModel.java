/*
 * Describes one row of school_class_table, with the column names in COLUMN_NAME, index constants
 * into that array, and CREATE_SQL built from them. Beside the four stored values it carries an
 * action number and has* flags that have no column and exist only on the object.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class SchoolClassModel implements BaseColumns,Serializable {

    public static final String TABLE_NAME = "school_class_table";
    public static final int ID = 0;
    public static final int CLASS_ID = 1;
    public static final int CLASS_NAME = 2;
    public static final int ITEM_ANCHOR = 3;
    public static final int SCHOOL_ID = 4;
    /**
     * Positions must match the constants above: COLUMN_NAME[ITEM_ANCHOR] is "item_anchor" and
     * COLUMN_NAME[SCHOOL_ID] is "school_id".
     */
    public static final String[] COLUMN_NAME = {
            _ID,
            "class_id",
            "class_name",
            "item_anchor",
            "school_id"
    };
    /**
     * Builds CREATE TABLE IF NOT EXISTS school_class_table(_id INTEGER PRIMARY KEY,class_id
     * INTEGER,class_name TEXT,item_anchor INTEGER,school_id INTEGER); an existing table is left as
     * it is.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"(" +
            COLUMN_NAME[ID]+" INTEGER PRIMARY KEY,"+
            COLUMN_NAME[CLASS_ID]+" INTEGER,"+
            COLUMN_NAME[CLASS_NAME]+" TEXT,"+
            COLUMN_NAME[ITEM_ANCHOR]+" INTEGER,"+
            COLUMN_NAME[SCHOOL_ID]+" INTEGER"+
            ");";

    private int classId;
    private String className;
    private int itemAnchor;
    /**
     * No column backs action, so it is not part of any stored row.
     */
    private int action;
    private int schoolId;
    private boolean hasClassId;
    private boolean hasClassName;
    private boolean hasItemAnchor;
    private boolean hasSchoolId;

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

    public int getItemAnchor() {
        return itemAnchor;
    }

    public void setItemAnchor(int itemAnchor) {
        this.itemAnchor = itemAnchor;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public boolean isHasClassId() {
        return hasClassId;
    }

    public void setHasClassId(boolean hasClassId) {
        this.hasClassId = hasClassId;
    }

    public boolean isHasClassName() {
        return hasClassName;
    }

    public void setHasClassName(boolean hasClassName) {
        this.hasClassName = hasClassName;
    }

    public boolean isHasItemAnchor() {
        return hasItemAnchor;
    }

    public void setHasItemAnchor(boolean hasItemAnchor) {
        this.hasItemAnchor = hasItemAnchor;
    }
}
