/*
 * Records one user who gave flowers to a photo. Only userName and userCnt can be read back; the
 * icon and id are write-only.
 */
package com.evtenor.model;

/**
 * 给照片送过小红花的人和送的数量
 */
public class TipUserModel {
	private int userIcon;
	private int userId;
	private String userName;
	private int userCnt;

	public void setUserIcon(int userIcon) {
		this.userIcon = userIcon;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserCnt() {
		return userCnt;
	}

	public void setUserCnt(int userCnt) {
		this.userCnt = userCnt;
	}
}
