/*
 * Describes the local SQLite table of pictures to sync, and one row of it. COLUMN_NAME lists the
 * column names and the int constants are positions in that array. CREATE_SQL is built from the
 * two, so adding a column means extending both in the same order. The instance fields mirror one
 * row through plain accessors. BaseColumns supplies _ID, which is the first column and the
 * autoincrement key.
 */
package com.evtenor.oss;

import android.provider.BaseColumns;

/**
 * 待同步到宝宝书的 OSS 图片记录的表模型. anchor 为 0 的记录尚未同步, 服务器确认后置 1
 */
public class Material implements BaseColumns {
    public static final String TABLE_NAME = "oss_upload_table";

    public static final String[] COLUMN_NAME = {_ID, "request_id", "photo_url", "photo_title", "anchor",
            "photo_id", "photo_md5", "photo_type", "oss_id", "photo_time", "photo_anchor"};

    /**
     * These indexes point into COLUMN_NAME; for example, COLUMN_NAME[PHOTO_URL] is "photo_url".
     * They match cursor positions only for a query that selects the columns in COLUMN_NAME's
     * order.
     */
    public static final int ID = 0;
    public static final int REQUEST_ID = 1;
    public static final int PHOTO_URL = 2;
    public static final int PHOTO_TITLE = 3;
    public static final int ANCHOR = 4;
    public static final int PHOTO_ID = 5;
    public static final int PHOTO_MD5 = 6;
    public static final int PHOTO_TYPE = 7;
    public static final int OSS_ID = 8;
    public static final int PHOTO_TIME = 9;
    public static final int PHOTO_ANCHOR = 10;

    /**
     * IF NOT EXISTS lets this run on every open without error, but it never alters a table that
     * already exists, so new columns need a separate upgrade step.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + COLUMN_NAME[ID] + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_NAME[REQUEST_ID] + " TEXT,"
            + COLUMN_NAME[PHOTO_URL] + " TEXT,"
            + COLUMN_NAME[PHOTO_TITLE] + " TEXT,"
            + COLUMN_NAME[ANCHOR] + " INTEGER default 0,"
            + COLUMN_NAME[PHOTO_ID] + " INTEGER,"
            + COLUMN_NAME[PHOTO_MD5] + " TEXT,"
            + COLUMN_NAME[PHOTO_TYPE] + " TEXT,"
            + COLUMN_NAME[OSS_ID] + " TEXT,"
            + COLUMN_NAME[PHOTO_TIME] + " INTEGER,"
            + COLUMN_NAME[PHOTO_ANCHOR] + " INTEGER" + ");";

    /**
     * Mirrors the _id autoincrement key; a new object holds 0 until it is filled from a stored
     * row.
     */
    private int id;
    private String requestId;
    private String photoUrl;
    private String photoTitle;
    private int anchor;
    private int photoId;
    private String photoMd5;
    private String photoType;
    private String ossId;
    /**
     * 拍摄时间, 毫秒
     */
    private long photoTime;
    private int photoAnchor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoTitle() {
        return photoTitle;
    }

    public void setPhotoTitle(String photoTitle) {
        this.photoTitle = photoTitle;
    }

    public int getAnchor() {
        return anchor;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getPhotoMd5() {
        return photoMd5;
    }

    public void setPhotoMd5(String photoMd5) {
        this.photoMd5 = photoMd5;
    }

    public String getPhotoType() {
        return photoType;
    }

    public void setPhotoType(String photoType) {
        this.photoType = photoType;
    }

    public String getOssId() {
        return ossId;
    }

    public void setOssId(String ossId) {
        this.ossId = ossId;
    }

    public long getPhotoTime() {
        return photoTime;
    }

    public void setPhotoTime(long photoTime) {
        this.photoTime = photoTime;
    }

    public int getPhotoAnchor() {
        return photoAnchor;
    }

    public void setPhotoAnchor(int photoAnchor) {
        this.photoAnchor = photoAnchor;
    }
}
