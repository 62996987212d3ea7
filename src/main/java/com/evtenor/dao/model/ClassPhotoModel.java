/*
 * Defines the SQLite table of batch photos and an object that carries one photo both as a stored
 * row and during its upload. The first group of fields mirrors columns named in COLUMN_NAME and
 * built into CREATE_SQL through the index constants. The rest, such as progress, speeds, byte
 * buffers and flags, have no column and live only in memory. No equals or hashCode is defined, so
 * two instances are equal only when they are the same object.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class ClassPhotoModel implements BaseColumns, Serializable {

    /**
     * Fixed serialization version, which Java compares when reading an instance back; it should
     * change only when the serialized form becomes incompatible.
     */
    private static final long serialVersionUID = 724040277762011138L;

    public static final String TABLE_NAME = "batch_photo_table";

    /**
     * Sixteen names that each index constant below picks by position; for example
     * VOICE_UPLOAD_SUCCESS = 15 selects "voice_upload_success".
     */
    public static final String[] COLUMN_NAME = {_ID, "batch_id", "photo_id",
            "sender_time", "praises_number", "praises_name", "is_praised", "sendState", "localUrl", "nativeClassBatchId", "bnonce", "upload_url",
        "record_path", "voice_oss_path", "voice_service_path", "voice_upload_success"};

    public static final int ID = 0;
    public static final int BATCH_ID = 1;
    public static final int PHOTO_ID = 2;
    public static final int SENDER_TIME = 3;
    public static final int PRAISES_NUMBER = 4;
    public static final int PRAISES_NAME = 5;
    public static final int IS_PRAISED = 6;
    //发送状态
    public static final int SEDN_STATE = 7;

    public static final int LOCAL_URL = 8;
    public static final int NATIVE_CLASS_BATCHID= 9;//本地班级微博的id

    /**
     * BNONCE through VOICE_UPLOAD_SUCCESS take indices 10 to 15, after NATIVE_CLASS_BATCHID, and
     * appear in that order at the end of CREATE_SQL.
     */
    public static final int BNONCE= 10;
    public static final int UPLOAD_URL = 11;
    public static final int RECORD_PATH = 12;
    public static final int VOICE_OSS_PATH = 13;
    public static final int VOICE_SERVICE_PATH = 14;
    public static final int VOICE_UPLOAD_SUCCESS = 15;//是否上传成功

    /**
     * _id uses AUTOINCREMENT, so SQLite hands out increasing row ids and does not reuse the ids of
     * deleted rows.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + "(" + COLUMN_NAME[ID]
            + " integer primary key autoincrement," + COLUMN_NAME[BATCH_ID]
            + " integer," + COLUMN_NAME[PHOTO_ID] + " integer,"
            + COLUMN_NAME[SENDER_TIME] + " text," + COLUMN_NAME[PRAISES_NUMBER]
            + " integer," + COLUMN_NAME[PRAISES_NAME] + " text,"
            + COLUMN_NAME[IS_PRAISED] + " integer,"+COLUMN_NAME[SEDN_STATE]+" integer,"
            + COLUMN_NAME[LOCAL_URL] + " text," + COLUMN_NAME[NATIVE_CLASS_BATCHID]+" text,"
            +COLUMN_NAME[BNONCE] + " text," + COLUMN_NAME[UPLOAD_URL]+" text,"
            +COLUMN_NAME[RECORD_PATH] + " text," + COLUMN_NAME[VOICE_OSS_PATH]+" text,"
            +COLUMN_NAME[VOICE_SERVICE_PATH] + " text," + COLUMN_NAME[VOICE_UPLOAD_SUCCESS]+" integer"
            + ");";

    /**
     * Row id held as a long, unlike the int ids of the chat models.
     */
    private long id;
    /**
     * isHasSendState and isHasClassBatchId have no column; they stay false unless their setters
     * are called.
     */
    private boolean isHasSendState;
    private boolean isHasClassBatchId;
    private int sendState;
    private String localUrl;
    private int photoId;
    private String senderTime;
    private int batchId;
    private int praisesNumber;
    private String praisesName;
    /**
     * Held as an int and stored in the integer is_praised column rather than as a boolean.
     */
    private int isPraised;
    /**
     * Kept as a long although its nativeClassBatchId column is declared text, so SQLite stores the
     * number as decimal text.
     */
    private long nativeClassBatchId;

    /**
     * Corresponds to the bnonce column at index 10; its accessors are named getbNonce and
     * setbNonce.
     */
    private String bNonce;
    private String uploadUrl; //上传的地址
    private String recordPath; //录音的本地地址
    private String vioceOssPath; //oss路径
    private String vioceServicePath; //服务器路径
    /**
     * Integer flag for the voice_upload_success column, 0 by default.
     */
    private int vioceUploadSuccess;
    //上传还需要用的数据
    private double uploadProgress;
    /**
     * Held as a String, whereas averageSpeed is a double; neither has a column.
     */
    private String currentSpeed;
    private double averageSpeed;
    /**
     * 标记是否完成
     */
    private boolean isComplete = false;
    /**
     * bulkSize, bulkConut, the two byte arrays, position and isFail have no column. Because the
     * class is Serializable and none of them is transient, serializing an instance also writes
     * both byte arrays in full.
     */
    private int bulkSize;
    private long bulkConut;
    private byte[] bulkByte;
    private byte[] uploadBulkByte;
    private int position;
    private  boolean isFail;

    /**
     * Reads isMulti, which is declared just below; the flag defaults to false and has no column.
     */
    public boolean isMulti() {
        return isMulti;
    }

    public void setMulti(boolean multi) {
        isMulti = multi;
    }

    private boolean isMulti;//是否是包大片
    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public int getPraisesNumber() {
        return praisesNumber;
    }

    public void setPraisesNumber(int praisesNumber) {
        this.praisesNumber = praisesNumber;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public long getNativeClassBatchId() {
        return nativeClassBatchId;
    }

    public void setNativeClassBatchId(long nativeClassBatchId) {
        this.nativeClassBatchId = nativeClassBatchId;
    }

    public long getBulkConut() {
        return bulkConut;
    }

    public void setBulkConut(long bulkConut) {
        this.bulkConut = bulkConut;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller show up in this
     * model; the setter likewise keeps the caller's array.
     */
    public byte[] getBulkByte() {
        return bulkByte;
    }

    public void setBulkByte(byte[] bulkByte) {
        this.bulkByte = bulkByte;
    }

    public byte[] getUploadBulkByte() {
        return uploadBulkByte;
    }

    public void setUploadBulkByte(byte[] uploadBulkByte) {
        this.uploadBulkByte = uploadBulkByte;
    }

    public boolean isHasClassBatchId() {
        return isHasClassBatchId;
    }

    public void setHasClassBatchId(boolean hasClassBatchId) {
        isHasClassBatchId = hasClassBatchId;
    }

    public boolean isHasSendState() {
        return isHasSendState;
    }

    public void setHasSendState(boolean hasSendState) {
        isHasSendState = hasSendState;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public double getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(double uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public String getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(String currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    /**
     * isComplete starts false and, within this class, changes only through setComplete.
     */
    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public int getBulkSize() {
        return bulkSize;
    }

    public void setBulkSize(int bulkSize) {
        this.bulkSize = bulkSize;
    }

    public boolean isFail() {
        return isFail;
    }

    public void setFail(boolean fail) {
        isFail = fail;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getSenderTime() {
        return senderTime;
    }

    public void setSenderTime(String senderTime) {
        this.senderTime = senderTime;
    }

    public String getPraisesName() {
        return praisesName;
    }

    public void setPraisesName(String praisesName) {
        this.praisesName = praisesName;
    }

    public int getIsPraised() {
        return isPraised;
    }

    public void setIsPraised(int isPraised) {
        this.isPraised = isPraised;
    }

    public String getbNonce() {
        return bNonce;
    }

    public void setbNonce(String bNonce) {
        this.bNonce = bNonce;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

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
     * Returns the integer voice-upload flag as stored, with no conversion to boolean.
     */
    public int getVioceUploadSuccess() {
        return vioceUploadSuccess;
    }

    public void setVioceUploadSuccess(int vioceUploadSuccess) {
        this.vioceUploadSuccess = vioceUploadSuccess;
    }
}
