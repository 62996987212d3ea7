/*
 * Defines the SQLite table for chat log entries, together with a row object for one entry.
 * COLUMN_NAME names the 22 columns, the constants from ID to COUSE_URL are positions in that
 * array, and CREATE_SQL joins names and SQL types by those positions. A row object is either built
 * empty and filled with setters or made through the twelve-argument constructor, which sets only
 * part of the fields. Equality and hashing use only the row id.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

/**
 * 聊天记录的表模型
 */
public class ChatModel implements BaseColumns {
    public static final String TABLE_NAME = "chat_log_table";

    /**
     * Twenty-two names, each fixed in place by the index constants below; for example MSG_STATE =
     * 9 selects "msgState". Adding a column means appending its name here, adding a constant with
     * the next index and extending CREATE_SQL.
     */
    public static final String[] COLUMN_NAME = {_ID, "packet_id", "audience_id", "from_id", "to_id", "sender_type", "msg_time", "msg_content", "msg_type"
            , "msgState", "is_read", "voiceTime", "localPath", "small_path", "cmd", "mix_context_id", "announcer", "author", "audio_content", "couse_id", "couse_price", "couse_url"};

    /**
     * Positions in COLUMN_NAME, 0 through 21, which must follow its order exactly.
     */
    public static final int ID = 0;
    public static final int PACKET_ID = 1;
    public static final int AUDIENCE_ID = 2;
    public static final int FROM_ID = 3;
    public static final int TO_ID = 4;
    public static final int SENDER_TYPE = 5;
    public static final int MSG_TIME = 6;
    public static final int MSG_CONTENT = 7;
    public static final int MSG_TYPE = 8;
    public static final int MSG_STATE = 9;
    public static final int IS_READ = 10;
    /**
     * Index 11 is the "voiceTime" entry, so PROPERTY_FIRST names that column.
     */
    public static final int PROPERTY_FIRST = 11;
    public static final int LOCAL_PATH = 12;
    /**
     * Index 13 selects the "small_path" entry of COLUMN_NAME.
     */
    public static final int SMALL_URL = 13;
    public static final int CMD = 14;
    /**
     * Index 15 selects "mix_context_id", an INTEGER column in CREATE_SQL that matches the int
     * mixContextId field.
     */
    public static final int MIX_CONTEXT_ID = 15;
    public static final int ANNOUNCER = 16;
    public static final int AUTHOR = 17;
    public static final int AUDIO_CONTENT = 18;
    public static final int COUSE_ID = 19;
    public static final int COUSE_PRICE = 20;
    public static final int COUSE_URL = 21;

    /**
     * Every fragment ends with a comma except the last, which also closes the list. A new column
     * must go before that closing fragment, and the former last fragment then needs a comma.
     * Because of IF NOT EXISTS, an existing table keeps its old columns.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + COLUMN_NAME[ID] + " INTEGER PRIMARY KEY,"
            + COLUMN_NAME[PACKET_ID] + " INTEGER,"
            + COLUMN_NAME[AUDIENCE_ID] + " INTEGER,"
            + COLUMN_NAME[FROM_ID] + " INTEGER,"
            + COLUMN_NAME[TO_ID] + " INTEGER,"
            + COLUMN_NAME[SENDER_TYPE] + " INTEGER,"
            + COLUMN_NAME[MSG_TIME] + " TEXT,"
            + COLUMN_NAME[MSG_CONTENT] + " TEXT,"
            + COLUMN_NAME[MSG_TYPE] + " INTEGER,"
            + COLUMN_NAME[MSG_STATE] + " INTEGER,"
            + COLUMN_NAME[IS_READ] + " INTEGER,"
            + COLUMN_NAME[PROPERTY_FIRST] + " TEXT,"
            + COLUMN_NAME[LOCAL_PATH] + " TEXT,"
            + COLUMN_NAME[SMALL_URL] + " TEXT,"
            + COLUMN_NAME[CMD] + " INTEGER,"
            + COLUMN_NAME[MIX_CONTEXT_ID] + " INTEGER,"
            + COLUMN_NAME[ANNOUNCER] + " TEXT,"
            + COLUMN_NAME[AUTHOR] + " TEXT,"
            + COLUMN_NAME[AUDIO_CONTENT] + " TEXT,"
            + COLUMN_NAME[COUSE_ID] + " TEXT,"
            + COLUMN_NAME[COUSE_PRICE] + " TEXT,"
            + COLUMN_NAME[COUSE_URL] + " TEXT" + ");";

    /**
     * Row id stored under _id; it stays 0 on objects made by either constructor until setId is
     * called.
     */
    private int id;
    /**
     * packetId, audienceId, fromId and toId are ints and their columns are INTEGER, unlike the
     * string ids in the mixed chat table.
     */
    private int packetId;
    private int audienceId;
    private int fromId;
    private int toId;

    /**
     * The msg_time column is TEXT, so a long written there is stored as its decimal text.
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
     * 是否已读
     */
    private boolean isRead;
    /**
     * 属性1
     */
    private String propertyFirst;

    /**
     * 消息发送状态
     */
    private int msgState;

    /**
     * 音频或者图片的本地保存地址
     */
    private String localPath;

    /**
     * 小图标的url
     */
    private String smallUrl;

    /**
     * 命令类型
     */
    private int cmd;

    /**
     * 属性2, 混合对话的上下文声明id
     */
    private int mixContextId;

    /**
     * 课程对话内容的声明人
     */
    private String announcer;
    /**
     * 作者
     */
    private String author;
    /**
     * 课程对话内容；
     */
    private String audioContent;
    /**
     * 课程的价格
     */
    private String cousePrice;
    /**
     * 课程的id
     */
    private String couseId;
    /**
     * 课程的地址；
     */
    private String couseUrl;
    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Leaves every field at its default: numbers are 0, isRead is false and strings are null.
     */
    public ChatModel() {

    }

    /**
     * Sets the twelve listed fields. id, smallUrl, cmd, mixContextId and the announcer, author,
     * audio content and course fields keep their defaults of 0 or null.
     */
    public ChatModel(int packetId, int audienceId, int fromId, int toId, int senderType,
                     long msgTime, String msgContent, int msgType, int msgState,
                     boolean isRead, String propertyFirst, String localPath) {
        super();
        this.packetId = packetId;
        this.audienceId = audienceId;
        this.fromId = fromId;
        this.toId = toId;
        this.senderType = senderType;
        this.msgTime = msgTime;
        this.msgContent = msgContent;
        this.msgType = msgType;
        this.msgState = msgState;
        this.isRead = isRead;
        this.propertyFirst = propertyFirst;
        this.localPath = localPath;
    }

    public int getPacketId() {
        return packetId;
    }

    public void setPacketId(int packetId) {
        this.packetId = packetId;
    }

    public int getAudienceId() {
        return audienceId;
    }

    public void setAudienceId(int audienceId) {
        this.audienceId = audienceId;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public int getToId() {
        return toId;
    }
    public void setToId(int toId) {
        this.toId = toId;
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
    public int getMsgState() {
        return msgState;
    }
    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }
    /**
     * SQLite has no boolean type and is_read is declared INTEGER, so the database holds this flag
     * as a number rather than as true or false.
     */
    public boolean isRead() {
        return isRead;
    }
    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }
    public String getPropertyFirst() {
        return propertyFirst;
    }
    public void setPropertyFirst(String propertyFirst) {
        this.propertyFirst = propertyFirst;
    }
    public String getLocalPath() {
        return localPath;
    }
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
    public String getSmallUrl() {
        return smallUrl;
    }
    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }
    public int getCmd() {
        return cmd;
    }
    public void setCmd(int cmd) {
        this.cmd = cmd;
    }
    public int getMixContextId() {
        return mixContextId;
    }
    public void setMixContextId(int mixContextId) {
        this.mixContextId = mixContextId;
    }

    public String getAnnouncer() {
        return announcer;
    }

    public void setAnnouncer(String announcer) {
        this.announcer = announcer;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAudioContent() {
        return audioContent;
    }

    public void setAudioContent(String audioContent) {
        this.audioContent = audioContent;
    }

    public String getCousePrice() {
        return cousePrice;
    }

    public void setCousePrice(String cousePrice) {
        this.cousePrice = cousePrice;
    }

    public String getCouseId() {
        return couseId;
    }

    public void setCouseId(String couseId) {
        this.couseId = couseId;
    }

    public String getCouseUrl() {
        return couseUrl;
    }

    public void setCouseUrl(String couseUrl) {
        this.couseUrl = couseUrl;
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids only, as ChatMixModel does: rows with the same id are equal even if their
        // content differs, and unsaved objects with id 0 all equal one another.
        if (o instanceof ChatModel) {
            return this.getId() == ((ChatModel) o).getId();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals because both depend solely on id.
        return getId();
    }
}
