/*
 * Defines the SQLite city table and a serializable object for one city row, with COLUMN_NAME, its
 * index constants and CREATE_SQL kept in the same order.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class CityModel implements BaseColumns, Serializable {
    public static final String TABLE_NAME = "city_table";

    /**
     * Five names that the index constants 0 to 4 below select by position; for example
     * CITY_SORT_LETTER = 3 is "sort_letter".
     */
    public static final String[] COLUMN_NAME = {_ID, "cityCode", "cityName","sort_letter", "city_mark"};

    public static final int ID = 0;
    public static final int CITY_CODE = 1;
    public static final int CITY_NAME = 2;
    public static final int CITY_SORT_LETTER = 3;
    public static final int CITY_MARK = 4;

    /**
     * city_mark is declared INTEGER, matching the int cityMark field.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + COLUMN_NAME[ID] + " INTEGER PRIMARY KEY,"
            + COLUMN_NAME[CITY_CODE] + " TEXT,"
            + COLUMN_NAME[CITY_NAME] + " TEXT,"
            + COLUMN_NAME[CITY_SORT_LETTER] + " TEXT,"
            + COLUMN_NAME[CITY_MARK] + " INTEGER" + ");";

    /**
     * There is no id field, so a row's _id value is not held by this object.
     */
    private String cityCode;
    private String cityName;
    private String sortLetters;
    /**
     * 是否被标记
     */
    private int cityMark;

    public CityModel() {
    }

    /**
     * Sets code, name and mark only; sortLetters stays null until setSortLetters is called.
     */
    public CityModel(String cityCode, String cityName, int cityMark) {
        this.cityCode = cityCode;
        this.cityName = cityName;
        this.cityMark = cityMark;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public int getCityMark() {
        return cityMark;
    }

    public void setCityMark(int cityMark) {
        this.cityMark = cityMark;
    }
}
