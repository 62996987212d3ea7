/*
 * Defines baby_photo_info_table and a Serializable object for one photo, with its comment, tip,
 * upload and recording data. COLUMN_NAME holds 19 names whose positions match the constants ID
 * through VOICE_UPLOAD_SUCCESS (0 to 18), and CREATE_SQL builds the table from those pairs. The
 * object holds more than the table: uploadProgress, fnonce, bNonce and the four bulk fields have
 * no column. Those fields live only in memory or in the Java serialized form.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class BabyPhotoInfoModel implements BaseColumns, Serializable{

    public static final String TABLE_NAME = "baby_photo_info_table";
    /**
     * Array order is column order, and each entry's position must equal its constant below; for
     * example "localUrl" sits at position 10, matching LOCAL_URL = 10.
     */
    public static final String[] COLUMN_NAME = { "_id",
                                                 "photoId", 
                                                 "comment", 
                                                 "photoTime", 
                                                 "photoWidth", 
                                                 "photoHeight",
                                                 "year",
                                                 "month",
                                                 "is_read",
                                                 "mark",
                                                 "localUrl",
                                                 "photState",
                                                 "tipCnt",
                                                 "tipName",
                                                 "upload_url",
                                                 "record_path",
                                                 "voice_oss_path",
                                                 "voice_service_path",
                                                 "voice_upload_success"
                                               };

    /**
     * SQLite treats type names case-insensitively, so the lowercase "text" and "integer" entries
     * declare the same types as the uppercase ones. photoTime is declared TEXT while its field is
     * a long, and is_read is INTEGER while its field is a boolean.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" 
                                            + COLUMN_NAME[BabyPhotoInfoModel.ID] + " INTEGER PRIMARY KEY,"
                                            + COLUMN_NAME[BabyPhotoInfoModel.PHOTO_ID] + " INTEGER," 
                                            + COLUMN_NAME[BabyPhotoInfoModel.COMMENT] + " TEXT," 
                                            + COLUMN_NAME[BabyPhotoInfoModel.PHOTO_TIME] + " TEXT," 
                                            + COLUMN_NAME[BabyPhotoInfoModel.PHOTO_WIDTH] + " INTEGER," 
                                            + COLUMN_NAME[BabyPhotoInfoModel.PHOTO_HEIGHT] + " INTEGER," 
                                            + COLUMN_NAME[BabyPhotoInfoModel.YEAR] + " INTEGER," 
                                            + COLUMN_NAME[BabyPhotoInfoModel.MONTH] + " INTEGER," 
                                            + COLUMN_NAME[BabyPhotoInfoModel.IS_READ] + " INTEGER,"
                                            + COLUMN_NAME[BabyPhotoInfoModel.MARK] + " INTEGER,"
                                            + COLUMN_NAME[BabyPhotoInfoModel.LOCAL_URL] + " text,"
                                            + COLUMN_NAME[BabyPhotoInfoModel.PHOTO_STATE] + " INTEGER,"
                                            + COLUMN_NAME[BabyPhotoInfoModel.TIP_CNT] + " INTEGER,"
                                            + COLUMN_NAME[BabyPhotoInfoModel.TIP_NAME] + " TEXT,"
                                            + COLUMN_NAME[BabyPhotoInfoModel.UPLOAD_URL] + " TEXT,"
                                            + COLUMN_NAME[BabyPhotoInfoModel.RECORD_PATH] + " text,"
                                            + COLUMN_NAME[BabyPhotoInfoModel.VOICE_OSS_PATH] + " text,"
                                            + COLUMN_NAME[BabyPhotoInfoModel.VOICE_SERVICE_PATH] + " text,"
                                            + COLUMN_NAME[BabyPhotoInfoModel.VOICE_UPLOAD_SUCCESS] + " integer"
                                            + ");";

    /**
     * These are positions in COLUMN_NAME, not column values; COLUMN_NAME[PHOTO_STATE] yields
     * "photState" and COLUMN_NAME[UPLOAD_URL] yields "upload_url".
     */
    public static final int ID = 0;
    public static final int PHOTO_ID = 1;
    public static final int COMMENT = 2;
    public static final int PHOTO_TIME = 3;
    public static final int PHOTO_WIDTH = 4;
    public static final int PHOTO_HEIGHT = 5;
    public static final int YEAR = 6;
    public static final int MONTH = 7;
    public static final int IS_READ = 8;
    public static final int MARK = 9;
    public static final int LOCAL_URL = 10;
    public static final int PHOTO_STATE = 11;
    public static final int TIP_CNT = 12;
    public static final int TIP_NAME = 13;
    public static final int UPLOAD_URL = 14;
    public static final int RECORD_PATH = 15;
    public static final int VOICE_OSS_PATH = 16;
    public static final int VOICE_SERVICE_PATH = 17;
    public static final int VOICE_UPLOAD_SUCCESS = 18;

    /**
     * SQLite stores an INTEGER PRIMARY KEY as a 64-bit row id, which fits this long; an int could
     * not hold every possible value.
     */
    private long id;
    private int photoId;
    private String comment;
    private String tipName;
    /**
     * Kept as a long, although the photoTime column is TEXT; with TEXT affinity a stored number is
     * kept as text, so ordering by that column compares strings.
     */
    private long photoTime;
    private int photoWidth;
    private int photoHeight;
    private int year;
    private int month;
    private int tipCnt;
    private String uploadUrl;
    /**
     * uploadProgress has no column in CREATE_SQL, so the table never carries it.
     */
    private double uploadProgress;
    private int photState;
    /**
     * fnonce and bNonce have no columns; they are kept only on the object.
     */
    private String fnonce;
    private String bNonce;
    private String vioceOssPath;
    private String vioceServicePath;
    private int vioceUploadSuccess;

    /**
     * The is_read column is INTEGER, while this field is a boolean.
     */
    private boolean isRead;
    private String localUrl;
    private String recordPath;
    private int mark;
    /**
     * bulkByte, bulkConut, uploadBulkByte and bulkSize have no columns. None is transient, so Java
     * serialization writes any byte arrays they hold in full.
     */
    private byte[] bulkByte;

    private long bulkConut;
    private byte[] uploadBulkByte;
    private int bulkSize;

    /**
     * Exposes the record's row id, as opposed to the ID constant, which is only the column
     * position 0.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns the long held on the object, not the TEXT value of the photoTime column.
     */
    public long getPhotoTime() {
        return photoTime;
    }

    public void setPhotoTime(long photoTime) {
        this.photoTime = photoTime;
    }

    public int getPhotoWidth() {
        return photoWidth;
    }

    public void setPhotoWidth(int photoWidth) {
        this.photoWidth = photoWidth;
    }

    public int getPhotoHeight() {
        return photoHeight;
    }

    public void setPhotoHeight(int photoHeight) {
        this.photoHeight = photoHeight;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public long getBulkConut() {
        return bulkConut;
    }

    public void setBulkConut(long bulkConut) {
        this.bulkConut = bulkConut;
    }

    /**
     * Returns the stored array reference itself, so changes the caller makes to it show up in this
     * object.
     */
    public byte[] getBulkByte() {
        return bulkByte;
    }

    /**
     * Keeps the caller's array reference without copying it; later writes to that array change
     * this object's data.
     */
    public void setBulkByte(byte[] bulkByte) {
        this.bulkByte = bulkByte;
    }

    public byte[] getUploadBulkByte() {
        return uploadBulkByte;
    }

    public void setUploadBulkByte(byte[] uploadBulkByte) {
        this.uploadBulkByte = uploadBulkByte;
    }

    public int getBulkSize() {
        return bulkSize;
    }

    public void setBulkSize(int bulkSize) {
        this.bulkSize = bulkSize;
    }

    public String getFnonce() {
        return fnonce;
    }

    public void setFnonce(String fnonce) {
        this.fnonce = fnonce;
    }

    /**
     * Matches the column spelled "photState" at PHOTO_STATE = 11.
     */
    public int getPhotState() {
        return photState;
    }

    public void setPhotState(int photState) {
        this.photState = photState;
    }

    public String getbNonce() {
        return bNonce;
    }

    public void setbNonce(String bNonce) {
        this.bNonce = bNonce;
    }

    /**
     * Only ever set through this object; nothing in the table supplies it.
     */
    public double getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(double uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    /**
     * tipCnt corresponds to the INTEGER column at TIP_CNT = 12.
     */
    public int getTipCnt() {
        return tipCnt;
    }

    public void setTipCnt(int tipCnt) {
        this.tipCnt = tipCnt;
    }

    public String getTipName() {
        return tipName;
    }

    public void setTipName(String tipName) {
        this.tipName = tipName;
    }

    /**
     * uploadUrl corresponds to the "upload_url" TEXT column at UPLOAD_URL = 14.
     */
    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    /**
     * recordPath corresponds to the "record_path" column at RECORD_PATH = 15.
     */
    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public String getVioceOssPath() {
        return vioceOssPath;
    }

    public void setVioceOssPath(String vioceOssPath) {
        this.vioceOssPath = vioceOssPath;
    }

    public String getVioceServicePath() {
        return vioceServicePath;
    }

    public void setVioceServicePath(String vioceServicePath) {
        this.vioceServicePath = vioceServicePath;
    }

    /**
     * Held as an int, in the same form as the integer-declared column at VOICE_UPLOAD_SUCCESS =
     * 18.
     */
    public int getVioceUploadSuccess() {
        return vioceUploadSuccess;
    }

    public void setVioceUploadSuccess(int vioceUploadSuccess) {
        this.vioceUploadSuccess = vioceUploadSuccess;
    }
}
