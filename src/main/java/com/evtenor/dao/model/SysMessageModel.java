/*
 * Describes one row of system_message_table, a message with id, source, type, time, text, title,
 * sender and read state. The images and files lists have no column; the table instead stores the
 * strings imagesJson and filesJson in its images and files columns. Nothing in this class converts
 * between a list and its string, so code that fills one must keep the other in step itself.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.List;

public class SysMessageModel implements BaseColumns,Serializable {


    public static final String TABLE_NAME ="system_message_table";
    public static final int ID = 0;
    public static final int SYS_MSG_ID = 1;
    public static final int SOURCE_ID = 2;
    public static final int MSG_TYPE = 3;
    public static final int MSG_TIME = 4;
    public static final int MSG_CONTENT = 5;
    public static final int IMAGES_JSON = 6;
    public static final int FILES_JSON = 7;
    public static final int IS_READ = 8;
    public static final int MSG_TITLE = 9;
    public static final int FROM_ID = 10;
    public static final int USER_ICON = 11;
    public static final int USER_NAME = 12;

    /**
     * Index constants name positions here, so COLUMN_NAME[IMAGES_JSON] is "images" and
     * COLUMN_NAME[USER_NAME] is "user_name"; thirteen names in all, the first being the
     * BaseColumns _id.
     */
    public static final String[] COLUMN_NAME = {
            _ID,
            "sys_msg_id",
            "source_id",
            "msg_type",
            "msg_time",
            "msg_content",
            "images",
            "files",
            "is_read",
            "msg_title",
            "from_id",
            "user_icon",
            "user_name"
    };

    /**
     * Produces CREATE TABLE IF NOT EXISTS system_message_table(_id INTEGER PRIMARY KEY,sys_msg_id
     * INTEGER,...,user_name TEXT); an SQLite INTEGER holds up to eight bytes, so the long msgTime
     * fits in msg_time.
     */
    public static final String CREATE_SQL="CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"(" +
            COLUMN_NAME[ID]+" INTEGER PRIMARY KEY,"+
            COLUMN_NAME[SYS_MSG_ID]+" INTEGER,"+
            COLUMN_NAME[SOURCE_ID]+" INTEGER,"+
            COLUMN_NAME[MSG_TYPE]+" INTEGER,"+
            COLUMN_NAME[MSG_TIME]+" INTEGER,"+
            COLUMN_NAME[MSG_CONTENT]+" TEXT,"+
            COLUMN_NAME[IMAGES_JSON]+" TEXT,"+
            COLUMN_NAME[FILES_JSON]+" TEXT,"+
            COLUMN_NAME[IS_READ]+" INTEGER,"+
            COLUMN_NAME[MSG_TITLE]+" TEXT,"+
            COLUMN_NAME[FROM_ID]+" INTEGER,"+
            COLUMN_NAME[USER_ICON]+" INTEGER,"+
            COLUMN_NAME[USER_NAME]+" TEXT"+
            ");";

    private int sysMsgId;
    private int sourceId;
    private int msgType;
    private long msgTime;
    private String msgContent;
    /**
     * Kept only on the object; imagesJson and filesJson are the forms that match columns.
     */
    private List<Integer> images;
    private List<Integer> files;
    private String imagesJson;
    private String filesJson;
    /**
     * SQLite has no boolean type, so is_read is an INTEGER column; this class does no conversion
     * between that integer and the boolean.
     */
    private boolean isRead;
    private String msgTitle;
    /**
     * fromId and userIcon start at 0 explicitly, the same value Java gives an unset int, so a
     * message built without them reads 0 for both.
     */
    private int fromId=0;
    private int userIcon=0;
    private String userName;

    public int getSysMsgId() {
        return sysMsgId;
    }

    public void setSysMsgId(int sysMsgId) {
        this.sysMsgId = sysMsgId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public List<Integer> getImages() {
        return images;
    }

    public void setImages(List<Integer> images) {
        this.images = images;
    }

    public List<Integer> getFiles() {
        return files;
    }

    public void setFiles(List<Integer> files) {
        this.files = files;
    }

    public String getFilesJson() {
        return filesJson;
    }

    public void setFilesJson(String filesJson) {
        this.filesJson = filesJson;
    }

    public String getImagesJson() {
        return imagesJson;
    }

    public void setImagesJson(String imagesJson) {
        this.imagesJson = imagesJson;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public int getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(int userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
