/*
 * Plain bean for one child entry: user id, icon, name and mobile number.
 */
package com.evtenor.model;

/**
 * 我的孩子
 */
public class ChildInfo {
	private int userId;
	/**
	 * The icon is held as an int.
	 */
	private int userIcon;
	private String userName;
	/**
	 * The mobile number is free text and is not validated.
	 */
	private String userMobile;

	public int getUserId() {
		return userId;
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}
}
