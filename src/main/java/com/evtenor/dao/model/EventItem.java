/*
 * Plain data holder for one event in a list: ids, subject, location, time range, the "from"
 * fields, ticket prices and progress state.
 */
package com.evtenor.dao.model;

import java.util.List;

/**
 * 活动列表中的一项 (GetEventListParse 填充)
 */
public class EventItem {
	private int eventId;
	private int bannerId;
	private String subject;
	private String location;
	/**
	 * Begin and end times are kept as the int values given; this class converts nothing.
	 */
	private int beginTime;
	private int endTime;
	private int fromId;
	private int fromIcon;
	private String fromName;
	private boolean isOnlineEvent;
	// 每种票的价格, 单位分
	private List<Integer> feeList;
	// 0 未进行, 1 已开始, 2 已结束
	private int state;

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public int getBannerId() {
		return bannerId;
	}

	public void setBannerId(int bannerId) {
		this.bannerId = bannerId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(int beginTime) {
		this.beginTime = beginTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public void setFromId(int fromId) {
		this.fromId = fromId;
	}

	public int getFromIcon() {
		return fromIcon;
	}

	public void setFromIcon(int fromIcon) {
		this.fromIcon = fromIcon;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public void setOnlineEvent(boolean isOnlineEvent) {
		this.isOnlineEvent = isOnlineEvent;
	}

	/**
	 * Prices are in fen, e.g. 1500 is 15.00 yuan; the list is null until setFeeList runs.
	 */
	public List<Integer> getFeeList() {
		return feeList;
	}

	public void setFeeList(List<Integer> feeList) {
		this.feeList = feeList;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
