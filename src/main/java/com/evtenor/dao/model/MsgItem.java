/*
 * Carries one chat message and its transfer state: sender and receiver, type and content, timing,
 * delivery and read state, and group placement. It also holds bulk data chunks for file transfer
 * and some course-related text fields. The two full constructors set the core message fields and
 * differ only in storing audienceId or contextId; everything else is filled through setters. Lists
 * and byte arrays are kept as the references passed in, not copied, so later changes by the caller
 * show through.
 */
package com.evtenor.dao.model;

import java.io.Serializable;
import java.util.List;

/**
 * 聊天记录的基本信息（表情或文字）
 */
public class MsgItem implements Serializable {

    /**
     * fromId is an int while toId and audienceId are Strings, so sender and receiver ids need a
     * conversion before they can be compared.
     */
    private int fromId; /* 发送信息用户的平台id */
    private String toId; /* 信息接收者的平台id */
    private String audienceId; /* 班级id */
    private int packetID; /* 消息的唯一标识 */
    private String name; /* 信息发送者的姓名 */
    /**
     * Java serializes enum values by name, so renaming a MsgType constant stops older serialized
     * items from reading back.
     */
    private MsgType msgType; /* 信息类别 */
    private String content; /* 服务器地址或文本的类型 */
    private String avaterUrl; /* 接收者头像地址 */
    private String localUrl; /* 语音留言本地存放地址 */
    private String propertyFirst; /* 语音时长 */
    private long msgTime; /* 发送信息的时间 */
    /**
     * Holds a MsgState, not a boolean. Both getMsgState/setMsgState and getIsSuccess/setIsSuccess
     * read and write this one field.
     */
    private MsgState isSuccess; /* 标记留言是否发送或接收成功 */
    private boolean isRead; /* 标记语音是否已读 */
    private AudienceType audienceType; /* 区分点对点和群组聊天 */
    private GroupType groupType; /* 群组聊天标记 班级群聊、学校群聊 */
    /**
     * Holds other MsgItem objects. Serializing an item also serializes this list, every item in it
     * and their own lists in turn.
     */
    private List<MsgItem> listItem; /* 在主留言页展示最近消息 */
    private int userType; /* 判断用户类别 */
    private int cmd; /* every send message command */
    private int unReCount; /* 群组聊天时未读群消息数量 */
    private List<Integer> groupIdList; /* 群消息列表 */
    private int groupId; /* 放入消息群对应的消息表中的标识id */
    private boolean moveTop; /* 判断消息群是否挪到顶部 */
    /**
     * bulkConut is a long but bulkSize is an int, so a total above Integer.MAX_VALUE (2147483647)
     * fits in the first and not the second.
     */
    private long bulkConut; /* 大数据包的里有的内容数 */
    /**
     * Stored by reference: changing the array after setBulkByte changes what getBulkByte returns.
     * The same holds for uploadBulkByte.
     */
    private byte[] bulkByte;  /* 大数据包的内容 */
    private String fnonce; /* 文件的随机标识 */
    private int bulkSize;  /*全部的大数据包的内容长度*/
    /**
     * The setter accepts any double; this class enforces no range on the progress value.
     */
    private double uploadProgress;  /*文件上传进度*/
    private boolean mixImageSuccess; /*判断图片是否合成成功*/
    private byte [] uploadBulkByte; /* 发送大数据包的内容 */
    
    private String announcer;//课程站内信，公告人
	private String author;//课程站内信，作者
	private String audioContent;//课程站内信，编辑推荐
	private String price;//课程站内信，课程售价
    
	private String courseId;//数据 courseId
	private String courseUrl;//数据 courseUrl
    
    /**
     * Leaves every field at its default: ints 0, booleans false, references null. getMsgType and
     * getMsgState return null until they are set.
     */
    public MsgItem() {
    }

    /**
     * Sets the sixteen core fields, including audienceId. contextId, userType, cmd, unReCount, the
     * group, bulk and upload fields, and the course fields keep their defaults.
     */
    public MsgItem(int fromId, String toId, String audienceId, int packetID,
            String name, MsgType msgType, String content, String avaterUrl,
            String localUrl, String propertyFirst, long msgTime,
            AudienceType audienceType, GroupType groupType,
            MsgState isSuccess, boolean isRead, List<MsgItem> listItem) {
        this.fromId = fromId;
        this.toId = toId;
        this.audienceId = audienceId;
        this.packetID = packetID;
        this.name = name;
        this.msgType = msgType;
        this.content = content;
        this.avaterUrl = avaterUrl;
        this.localUrl = localUrl;
        this.propertyFirst = propertyFirst;
        this.msgTime = msgTime;
        this.audienceType = audienceType;
        this.groupType = groupType;
        this.isSuccess = isSuccess;
        this.isRead = isRead;
        this.listItem = listItem;
    }

    /**
     * Set only by the second constructor or by setContextId; the first constructor leaves it 0.
     */
    private int contextId;

    /**
     * Told apart from the other constructor by its second parameter, an int fromId here against a
     * String toId there. Its first int goes to contextId, and audienceId is left null.
     */
    public MsgItem(int contextId, int fromId, String toId, int packetID,
            String name, MsgType msgType, String content, String avaterUrl,
            String localUrl, String propertyFirst, long msgTime,
            AudienceType audienceType, GroupType groupType,
            MsgState isSuccess, boolean isRead, List<MsgItem> listItem) {
        this.contextId = contextId;
        this.fromId = fromId;
        this.toId = toId;
        this.packetID = packetID;
        this.name = name;
        this.msgType = msgType;
        this.content = content;
        this.avaterUrl = avaterUrl;
        this.localUrl = localUrl;
        this.propertyFirst = propertyFirst;
        this.msgTime = msgTime;
        this.audienceType = audienceType;
        this.groupType = groupType;
        this.isSuccess = isSuccess;
        this.isRead = isRead;
        this.listItem = listItem;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public int getContextId() {
        return contextId;
    }

    public void setContextId(int contextId) {
        this.contextId = contextId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public MsgType getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * getVoiceLocalUrl and getLocalUrl read the same localUrl field, and both setters write it, so
     * one item holds only one local path at a time.
     */
    public String getVoiceLocalUrl() {
        return localUrl;
    }

    public void setVoiceLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvaterUrl() {
        return avaterUrl;
    }

    public void setAvaterUrl(String avaterUrl) {
        this.avaterUrl = avaterUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getPropertyFirst() {
        return propertyFirst;
    }

    public void setPropertyFirst(String propertyFirst) {
        this.propertyFirst = propertyFirst;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public int getPacketID() {
        return packetID;
    }

    public void setPacketID(int packetID) {
        this.packetID = packetID;
    }

    public AudienceType getAudienceType() {
        return audienceType;
    }

    public void setAudienceType(AudienceType audienceType) {
        this.audienceType = audienceType;
    }

    /**
     * Reads the same field as getIsSuccess; either accessor pair may be used.
     */
    public MsgState getMsgState() {
        return isSuccess;
    }

    public void setMsgState(MsgState isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public int getUnReCount() {
        return unReCount;
    }

    public void setUnReCount(int unReCount) {
        this.unReCount = unReCount;
    }

    /**
     * Returns the stored list itself, so edits made through it change this item's contents.
     */
    public List<MsgItem> getListItem() {
        return listItem;
    }

    public void setListItem(List<MsgItem> listItem) {
        this.listItem = listItem;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public GroupType getGroupType() {
        return groupType;
    }

    public void setGroupType(GroupType groupType) {
        this.groupType = groupType;
    }

    public MsgState getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(MsgState isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getAudienceId() {
        return audienceId;
    }

    public void setAudienceId(String audienceId) {
        this.audienceId = audienceId;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public List<Integer> getGroupIdList() {
        return groupIdList;
    }

    public void setGroupIdList(List<Integer> groupIdList) {
        this.groupIdList = groupIdList;
    }

    public boolean isMoveTop() {
        return moveTop;
    }

    public void setMoveTop(boolean moveTop) {
        this.moveTop = moveTop;
    }

    public long getBulkConut() {
        return bulkConut;
    }

    public void setBulkConut(long bulkConut) {
        this.bulkConut = bulkConut;
    }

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

	public String getFnonce() {
        return fnonce;
    }

    public void setFnonce(String fnonce) {
        this.fnonce = fnonce;
    }

    public int getBulkSize() {
        return bulkSize;
    }

    public void setBulkSize(int bulkSize) {
        this.bulkSize = bulkSize;
    }

    public double getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(double uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public boolean isMixImageSuccess() {
        return mixImageSuccess;
    }

    public void setMixImageSuccess(boolean mixImageSuccess) {
        this.mixImageSuccess = mixImageSuccess;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseUrl() {
		return courseUrl;
	}

	public void setCourseUrl(String courseUrl) {
		this.courseUrl = courseUrl;
	}
    
}
