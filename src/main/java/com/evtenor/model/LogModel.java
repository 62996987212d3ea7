/*
 * Holds one flower-record entry, filled field by field through setters. Only userId has a setter
 * and no getter; every other field can be read back.
 */
package com.evtenor.model;

/**
 * 小红花记录中的一条
 */
public class LogModel {
	private String userName;
	private int userId;
	private int userIcon;
	private int logId;
	/**
	 * An int holds at most 2147483647, so a seconds count fits here but a millisecond timestamp
	 * would overflow.
	 */
	private int logTime;
	private int logAnchor;
	private int photoId;
	private int tipCount;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(int userIcon) {
		this.userIcon = userIcon;
	}

	public int getLogId() {
		return logId;
	}

	public void setLogId(int logId) {
		this.logId = logId;
	}

	public int getLogTime() {
		return logTime;
	}

	public void setLogTime(int logTime) {
		this.logTime = logTime;
	}

	public int getLogAnchor() {
		return logAnchor;
	}

	public void setLogAnchor(int logAnchor) {
		this.logAnchor = logAnchor;
	}

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public int getTipCount() {
		return tipCount;
	}

	public void setTipCount(int tipCount) {
		this.tipCount = tipCount;
	}
}
