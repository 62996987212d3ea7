/*
 * Describes the local resource table and carries one resource row. It uses the same COLUMN_NAME,
 * index constants and CREATE_SQL pattern as the other models, plus an action value kept only on
 * the object.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

/**
 * 资源表
 */
public class ResModel implements BaseColumns, Serializable
{

    public static final String TABLE_NAME = "resUrl_table";

    /**
     * The constants from RES_TYPE to MARK must equal the positions here, because CREATE_SQL reads
     * every name through them.
     */
    public static final String[] COLUMN_NAME = {_ID, "resType", "resource",
            "key", "mark"};

    public static final int ID = 0;
    public static final int RES_TYPE = 1;
    public static final int RESOURCE = 2;
    public static final int KEY = 3;
    public static final int MARK = 4;

    /**
     * Builds "CREATE TABLE IF NOT EXISTS resUrl_table(_id INTEGER PRIMARY KEY,resType
     * INTEGER,resource TEXT,key TEXT,mark INTEGER);".
     */
    public static final String CREATE_SQL = (
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(")
            .concat(COLUMN_NAME[ID] + " INTEGER PRIMARY KEY,").concat(
                    COLUMN_NAME[RES_TYPE] + " INTEGER,").concat(
                    COLUMN_NAME[RESOURCE] + " TEXT,").concat(
                    COLUMN_NAME[KEY] + " TEXT,").concat(
                    COLUMN_NAME[MARK] + " INTEGER").concat(
                    ");");

    private int resType;
    private String resource;
    private String key;
    private int mark;
    /**
     * No column in CREATE_SQL holds action, so it is never part of the table row and starts at 0
     * on each new object.
     */
    private int action;// 从服务器获取数据后对本地数据的操作

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

}
