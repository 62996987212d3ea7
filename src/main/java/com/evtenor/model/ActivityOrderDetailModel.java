/*
 * Plain bean for one order's detail: order id, pay time, QR code URL, course name, and start and
 * end times, all stored without checks.
 */
package com.evtenor.model;

/**
 * 社会课堂订单详情
 */
public class ActivityOrderDetailModel {
	/**
	 * Has a setter but no getter, so the order id can be filled in but not read back through this
	 * class.
	 */
	private String orderId;
	private int payTime;
	private String qrcodeUrl;
	private String courseName;
	private int startTime;
	private int endTime;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getPayTime() {
		return payTime;
	}

	public void setPayTime(int payTime) {
		this.payTime = payTime;
	}

	public String getQrcodeUrl() {
		return qrcodeUrl;
	}

	public void setQrcodeUrl(String qrcodeUrl) {
		this.qrcodeUrl = qrcodeUrl;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
}
