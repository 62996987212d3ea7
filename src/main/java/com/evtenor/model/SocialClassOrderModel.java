/*
 * Holds one row of the social-class order list: the order id, status, time, fee and type, the
 * course shown with it, the user it came from, and a bit mask of allowed actions. courseId,
 * orderType and the three fromUser fields can be set but have no getter here, so list code reads
 * only the others.
 */
package com.evtenor.model;

/**
 * 社会课堂订单列表中的一项
 */
public class SocialClassOrderModel {
	private String orderId;
	private int orderStatus;
	private int orderTime;
	// 单位分
	private int orderFee;
	private int orderType;
	private int courseId;
	private int courseIcon;
	private String courseName;
	private String courseDesc;
	private int fromUserId;
	private String fromUserName;
	private int fromUserIcon;
	// 可做操作的位标志
	private int orderPrivs;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(int orderTime) {
		this.orderTime = orderTime;
	}

	public int getOrderFee() {
		return orderFee;
	}

	/**
	 * For example, 1250 means 12.50 yuan; nothing here rejects a negative fee.
	 */
	public void setOrderFee(int orderFee) {
		this.orderFee = orderFee;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public int getCourseIcon() {
		return courseIcon;
	}

	public void setCourseIcon(int courseIcon) {
		this.courseIcon = courseIcon;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCourseDesc() {
		return courseDesc;
	}

	public void setCourseDesc(String courseDesc) {
		this.courseDesc = courseDesc;
	}

	public void setFromUserId(int fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public void setFromUserIcon(int fromUserIcon) {
		this.fromUserIcon = fromUserIcon;
	}

	/**
	 * Test a single action with (getOrderPrivs() & mask) != 0; for example, a value of 5 has bits
	 * 1 and 4 set and bit 2 clear.
	 */
	public int getOrderPrivs() {
		return orderPrivs;
	}

	public void setOrderPrivs(int orderPrivs) {
		this.orderPrivs = orderPrivs;
	}
}
