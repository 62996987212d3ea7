/*
 * Describes the class-name table, pairing a class id with its name, and holds one such pair.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

/**
 * 班级名称的表模型
 */
public class ClassNameModel implements BaseColumns {
    public static final String TABLE_NAME = "class_name_table";

    public static final String[] COLUMN_NAME = {_ID, "class_id", "class_name"};

    public static final int ID = 0;
    public static final int CLASS_ID = 1;
    public static final int CLASS_NAME = 2;

    /**
     * The _ID column auto-increments and has no field here; rows are read and written through
     * classId and className.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + COLUMN_NAME[ID] + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_NAME[CLASS_ID] + " INTEGER,"
            + COLUMN_NAME[CLASS_NAME] + " TEXT" + ");";

    /**
     * 班级id, 0 表示全部班级(班级圈)
     */
    private int classId;
    private String className;

    public ClassNameModel() {
    }

    /**
     * Builds a pair directly, e.g. (0, name) for the entry covering all classes.
     */
    public ClassNameModel(int classId, String className) {
        this.classId = classId;
        this.className = className;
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
}
