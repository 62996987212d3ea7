/*
 * Describes the SQLite table that stores mixed chat messages, plus a plain object holding one of
 * its rows. COLUMN_NAME lists the column names, the int constants index into that array, and
 * CREATE_SQL is built from both, so a column's position in the array, its constant and its place
 * in the DDL must stay in step. The object carries one row's values through getters and setters,
 * and equals and hashCode compare only the row id.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

public class ChatMixModel implements BaseColumns {
    public static final String TABLE_NAME = "chat_mix_table";

    /**
     * The order here is the contract: each index constant below picks its name by position, for
     * example FROM_ID = 1 selects "from_Id". Inserting a name in the middle shifts the meaning of
     * every later constant.
     */
    public static final String[] COLUMN_NAME = {_ID, "from_Id", "to_Ids", "audience_Id", "mix_Names", "msg_Time", "msg_content", "msg_type",
            "sender_Type", "voice_time", "voice_path", "msg_state", "cmd"};

    public static final int ID = 0;
    public static final int FROM_ID = 1;
    public static final int TO_IDS = 2;
    public static final int AUDIENCE_ID = 3;
    public static final int MIX_NAMES = 4;
    public static final int MSG_TIME = 5;
    public static final int MSG_CONTENT = 6;
    public static final int MSG_TYPE = 7;
    public static final int SENDER_TYPE = 8;
    /**
     * Index 9 selects the "voice_time" entry of COLUMN_NAME, so Property_First names that column
     * in CREATE_SQL and anywhere else it is used.
     */
    public static final int Property_First = 9;
    public static final int VOICE_PATH = 10;
    public static final int MSG_STATE = 11;
    public static final int CMD = 12;

    /**
     * Built once when the class loads. IF NOT EXISTS makes running it on a database that already
     * has this table do nothing, so it never adds columns to an older table.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + COLUMN_NAME[ID] + " INTEGER PRIMARY KEY,"
            + COLUMN_NAME[FROM_ID] + " INTEGER,"
            + COLUMN_NAME[TO_IDS] + " TEXT,"
            + COLUMN_NAME[AUDIENCE_ID] + " TEXT,"
            + COLUMN_NAME[MIX_NAMES] + " TEXT,"
            + COLUMN_NAME[MSG_TIME] + " TEXT,"
            + COLUMN_NAME[MSG_CONTENT] + " TEXT,"
            + COLUMN_NAME[MSG_TYPE] + " INTEGER,"
            + COLUMN_NAME[SENDER_TYPE] + " INTEGER,"
            + COLUMN_NAME[Property_First] + " INTEGER,"
            + COLUMN_NAME[VOICE_PATH] + " TEXT,"
            + COLUMN_NAME[MSG_STATE] + " INTEGER,"
            + COLUMN_NAME[CMD] + " INTEGER" + ");";


    /**
     * Holds the _id primary key; the field constructor leaves it at 0 until setId is called.
     */
    private int id;
    private int fromId;
    private String toIds;
    private String audienceId;
    private String mixNames;
    /**
     * Kept as a long, while the msg_Time column is declared TEXT, so SQLite's text affinity stores
     * the number as its decimal string.
     */
    private long msgTime;
    /**
     * 消息内容
     */
    private String msgContent;
    /**
     * 消息类型
     */
    private int msgType;
    /**
     * 发送者类型
     */
    private int senderType;
    /**
     * 属性1
     */
    private String propertyFirst;
    private String voicePath;

    /**
     * 消息发送状态
     */
    private int msgState;

    private int cmd;
    public ChatMixModel() {
    }

    /**
     * Fills every field except id and cmd, which stay 0. Note that senderType comes before msgTime
     * in this parameter list, unlike the column order.
     */
    public ChatMixModel(int fromId, String toIds, String audienceId,
                        String mixNames, int senderType, long msgTime, String msgContent, int msgType, String propertyFirst, String voicePath, int msgState) {
        super();
        this.fromId = fromId;
        this.toIds = toIds;
        this.audienceId = audienceId;
        this.mixNames = mixNames;
        this.senderType = senderType;
        this.msgTime = msgTime;
        this.msgContent = msgContent;
        this.msgType = msgType;
        this.propertyFirst = propertyFirst;
        this.voicePath = voicePath;
        this.msgState = msgState;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public String getToIds() {
        return toIds;
    }

    public void setToIds(String toIds) {
        this.toIds = toIds;
    }

    public String getAudienceId() {
        return audienceId;
    }

    public void setAudienceId(String audienceId) {
        this.audienceId = audienceId;
    }

    public String getMixNames() {
        return mixNames;
    }

    public void setMixNames(String mixNames) {
        this.mixNames = mixNames;
    }

    public int getSenderType() {
        return senderType;
    }

    public void setSenderType(int senderType) {
        this.senderType = senderType;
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

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getPropertyFirst() {
        return propertyFirst;
    }

    public void setPropertyFirst(String propertyFirst) {
        this.propertyFirst = propertyFirst;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public int getMsgState() {
        return msgState;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the id alone: two objects with id 5 are equal whatever their content, and
        // two objects never given an id both hold 0 and compare equal.
        if (o instanceof ChatMixModel) {
            return this.getId() == ((ChatMixModel) o).getId();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Returns id, so objects that are equal under equals land in the same hash bucket.
        return getId();
    }
}
