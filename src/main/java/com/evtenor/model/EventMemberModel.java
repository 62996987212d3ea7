/*
 * Serializable bean for one member's entry: join time, account id, icon and name, the name given
 * when signing up, and the ticket's name and price.
 */
package com.evtenor.model;

import java.io.Serializable;

/**
 * 活动的一位报名成员
 */
public class EventMemberModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The join time is held as an int.
	 */
	private int joinTime;
	private int userIcon;
	/**
	 * User id and user name have only setters, so they cannot be read back through this class.
	 */
	private int userId;
	private String userName;
	// 报名时填写的姓名
	private String name;
	private String ticketName;
	// 单位分
	private int ticketPrice;

	public int getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(int joinTime) {
		this.joinTime = joinTime;
	}

	public int getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(int userIcon) {
		this.userIcon = userIcon;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTicketName() {
		return ticketName;
	}

	public void setTicketName(String ticketName) {
		this.ticketName = ticketName;
	}

	public int getTicketPrice() {
		return ticketPrice;
	}

	public void setTicketPrice(int ticketPrice) {
		this.ticketPrice = ticketPrice;
	}
}
