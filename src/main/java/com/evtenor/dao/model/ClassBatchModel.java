/*
 * Describes the class-circle batch table and holds one batch row in memory. COLUMN_NAME lists the
 * column names, and the int constants are their positions in that array. CREATE_SQL is built by
 * indexing COLUMN_NAME with those constants, so each column's name and type stay paired. Besides
 * the stored fields, the object carries photo and comment lists that live only in memory.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈批次的表模型
 */
public class ClassBatchModel implements BaseColumns, Serializable {
    /**
     * Fixed serialization version id, so deserializing does not depend on an id computed from the
     * class shape.
     */
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "class_batch_table";

    /**
     * Order matters: each index constant below points into this array, and a query using it as the
     * projection returns cursor columns in the same order, so cursor.getInt(SEND_STATE) reads
     * send_state. Adding a column means appending it here, adding its index and extending
     * CREATE_SQL.
     */
    public static final String[] COLUMN_NAME = {_ID, "batch_id", "batch_time", "sender_id", "sender_name",
            "sender_icon_uri", "description", "class_id", "last_time", "send_state", "class_name", "school_name",
            "batch_privileges", "praise_number", "is_praise", "content_type", "content_url"};

    /**
     * Position of BaseColumns._ID, the local auto-increment key.
     */
    public static final int ID = 0;
    public static final int BATCH_ID = 1;
    public static final int BATCH_TIME = 2;
    public static final int SENDER_ID = 3;
    public static final int SENDER_NAME = 4;
    public static final int SENDER_ICON_URI = 5;
    public static final int DESCRIPTION = 6;
    public static final int CLASS_ID = 7;
    public static final int LAST_TIME = 8;
    /**
     * 批次发送状态: 1 发送完成, 2 未发送(失败), 3 发送中, 0 来自服务器
     */
    public static final int SEND_STATE = 9;
    public static final int CLASS_NAME = 10;
    public static final int SCHOOL_NAME = 11;
    public static final int BATCH_PRIVILEGES = 12;
    public static final int PRAISE_NUMBER = 13;
    public static final int IS_PRAISE = 14;
    public static final int CONTENT_TYPE = 15;
    public static final int CONTENT_URL = 16;

    /**
     * IF NOT EXISTS lets this run without error against a database that already has the table; the
     * three default-0 columns read as 0 when an insert leaves them out.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + COLUMN_NAME[ID] + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_NAME[BATCH_ID] + " INTEGER,"
            + COLUMN_NAME[BATCH_TIME] + " TEXT,"
            + COLUMN_NAME[SENDER_ID] + " INTEGER,"
            + COLUMN_NAME[SENDER_NAME] + " TEXT,"
            + COLUMN_NAME[SENDER_ICON_URI] + " TEXT,"
            + COLUMN_NAME[DESCRIPTION] + " TEXT,"
            + COLUMN_NAME[CLASS_ID] + " INTEGER,"
            + COLUMN_NAME[LAST_TIME] + " INTEGER,"
            + COLUMN_NAME[SEND_STATE] + " INTEGER,"
            + COLUMN_NAME[CLASS_NAME] + " TEXT,"
            + COLUMN_NAME[SCHOOL_NAME] + " TEXT,"
            + COLUMN_NAME[BATCH_PRIVILEGES] + " INTEGER default 0,"
            + COLUMN_NAME[PRAISE_NUMBER] + " INTEGER default 0,"
            + COLUMN_NAME[IS_PRAISE] + " INTEGER default 0,"
            + COLUMN_NAME[CONTENT_TYPE] + " INTEGER,"
            + COLUMN_NAME[CONTENT_URL] + " TEXT" + ");";

    /**
     * 本地自增id
     */
    private long id;
    /**
     * Kept in batch_id, separate from the local auto-increment id.
     */
    private int batchId;
    /**
     * 毫秒时间戳的字符串
     */
    private String batchTime;
    private int senderId;
    private String senderName;
    private String senderIconUri;
    private String description;
    private int classId;
    /**
     * Stored in an INTEGER column; its setter is named setLasTime.
     */
    private int lastTime;
    /**
     * Holds one of the SEND_STATE values; 1, 2 and 3 line up with the values of PhotoState.
     */
    private int sendState;
    private String className;
    private String schoolName;
    /**
     * This and the next two ints default to 0 both in the table and in Java.
     */
    private int batchPrivileges;
    private int praiseNumber;
    /**
     * 1 已点赞, 0 未点赞
     */
    private int isPraise;
    private int contentType;
    private String contentUrl;

    /**
     * 以下列表只在内存中, 不存入数据库
     */
    private List<ClassPhotoModel> photoList = new ArrayList<ClassPhotoModel>();
    /**
     * All four lists start empty, so the getters return a list even on a fresh object;
     * failPhotoList and sendPhotoList have no setter and stay the same instances, so callers
     * change them through the returned reference.
     */
    private List<ClassPhotoModel> failPhotoList = new ArrayList<ClassPhotoModel>();
    private List<ClassPhotoModel> sendPhotoList = new ArrayList<ClassPhotoModel>();
    private List<BatchCommentModel> commentList = new ArrayList<BatchCommentModel>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public String getBatchTime() {
        return batchTime;
    }

    public void setBatchTime(String batchTime) {
        this.batchTime = batchTime;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderIconUri() {
        return senderIconUri;
    }

    public void setSenderIconUri(String senderIconUri) {
        this.senderIconUri = senderIconUri;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getLastTime() {
        return lastTime;
    }

    public void setLasTime(int lastTime) {
        this.lastTime = lastTime;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getBatchPrivileges() {
        return batchPrivileges;
    }

    public void setBatchPrivileges(int batchPrivileges) {
        this.batchPrivileges = batchPrivileges;
    }

    public int getPraiseNumber() {
        return praiseNumber;
    }

    public void setPraiseNumber(int praiseNumber) {
        this.praiseNumber = praiseNumber;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * Returns the live list, not a copy; setPhotoList can replace it, including with null.
     */
    public List<ClassPhotoModel> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<ClassPhotoModel> photoList) {
        this.photoList = photoList;
    }

    public List<ClassPhotoModel> getFailPhotoList() {
        return failPhotoList;
    }

    public List<ClassPhotoModel> getSendPhotoList() {
        return sendPhotoList;
    }

    public List<BatchCommentModel> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<BatchCommentModel> commentList) {
        this.commentList = commentList;
    }
}
