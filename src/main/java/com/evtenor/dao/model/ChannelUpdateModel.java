/*
 * Defines channel_update_table and a Serializable object for one channel entry. The entry holds
 * channelId, channelIcon, channelName, newCount, msgId, msgContent, msgTime, channelType,
 * toUserId, msgType and anchor. The index constants ID through MSG_TYPE point into COLUMN_NAME in
 * order, and CREATE_SQL builds the twelve-column table from those pairs. Each field has a plain
 * getter and setter, so values pass through unchanged.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class ChannelUpdateModel implements BaseColumns,Serializable{

	
	public static final String TABLE_NAME = "channel_update_table";
	/**
	 * Array order is column order: CHANNEL_ICON = 3 selects "channelIcon", and MSG_TYPE = 11
	 * selects "msgType".
	 */
	public static final String[] COLUMN_NAME = {"_id",
												"anchor",
												"channelId",
												"channelIcon",
												"channelName",
												"newCount",
												"msgId",
												"msgContent",
												"msgTime",
												"channelType",
												"toUserId",
												"msgType"
												};
	
	/**
	 * channelIcon is declared INTEGER, so the icon is stored as a number. msgTime is declared TEXT
	 * while its field below is a long, and with TEXT affinity a stored number is kept as text.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+
												TABLE_NAME + "("+
												COLUMN_NAME[ChannelUpdateModel.ID] + " INTEGER PRIMARY KEY,"+
												COLUMN_NAME[ChannelUpdateModel.ANCHOR] + " INTEGER,"+
												COLUMN_NAME[ChannelUpdateModel.CHANNEL_ID] + " INTEGER,"+
												COLUMN_NAME[ChannelUpdateModel.CHANNEL_ICON] + " INTEGER,"+
												COLUMN_NAME[ChannelUpdateModel.CHANNEL_NAME] + " TEXT,"+
												COLUMN_NAME[ChannelUpdateModel.NEW_COUNT] + " INTEGER,"+
												COLUMN_NAME[ChannelUpdateModel.MSG_ID] + " INTEGER,"+
												COLUMN_NAME[ChannelUpdateModel.MSG_CONTENT] + " TEXT,"+
												COLUMN_NAME[ChannelUpdateModel.MSG_TIME] + " TEXT,"+
												COLUMN_NAME[ChannelUpdateModel.CHANNEL_TYPE] + " INTEGER,"+
												COLUMN_NAME[ChannelUpdateModel.TO_USER_ID] + " INTEGER,"+
												COLUMN_NAME[ChannelUpdateModel.MSG_TYPE] + " INTEGER"+
												");";
	
	public static final int ID = 0;
	public static final int ANCHOR = 1;//备用属性
	public static final int CHANNEL_ID = 2;
	public static final int CHANNEL_ICON = 3;
	public static final int CHANNEL_NAME = 4;
	public static final int NEW_COUNT = 5;
	public static final int MSG_ID = 6;
	public static final int MSG_CONTENT = 7;
	public static final int MSG_TIME = 8;
	public static final int CHANNEL_TYPE = 9;
	public static final int TO_USER_ID = 10;//备用属性
	public static final int MSG_TYPE = 11;//备用属性
	
	/**
	 * anchor, toUserId and msgType have getters and setters like the other fields.
	 */
	private int anchor;
	private int channelId;
	private int channelIcon;
	private String channelName;
	private int newCount;
	private int msgId;
	private String msgContent;
	/**
	 * A long keeps values above the int maximum of 2147483647 that an int field would overflow on.
	 */
	private long msgTime;
	private int channelType;
	private int toUserId;
	private int msgType;
	
	public int getAnchor() {
		return anchor;
	}
	public void setAnchor(int anchor) {
		this.anchor = anchor;
	}
	public int getChannelId() {
		return channelId;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	public int getChannelIcon() {
		return channelIcon;
	}
	public void setChannelIcon(int channelIcon) {
		this.channelIcon = channelIcon;
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public int getNewCount() {
		return newCount;
	}
	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}
	public int getMsgId() {
		return msgId;
	}
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	
	/**
	 * Returns the long on the object, not the TEXT value of the msgTime column.
	 */
	public long getMsgTime() {
		return msgTime;
	}
	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
	public int getToUserId() {
		return toUserId;
	}
	public void setToUserId(int toUserId) {
		this.toUserId = toUserId;
	}
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	/**
	 * channelType corresponds to the INTEGER column at CHANNEL_TYPE = 9.
	 */
	public int getChannelType() {
		return channelType;
	}
	public void setChannelType(int channelType) {
		this.channelType = channelType;
	}

}
