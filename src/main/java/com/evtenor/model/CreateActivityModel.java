/*
 * Plain bean for a created order: id, price, status and time.
 */
package com.evtenor.model;

/**
 * 社会课堂下单的结果
 */
public class CreateActivityModel {
	private String orderId;
	// 单位分
	private int orderPrice;
	/**
	 * Status has only a setter, so it cannot be read back through this class.
	 */
	private int orderStatus;
	/**
	 * The order time is held as an int.
	 */
	private int orderTime;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(int orderPrice) {
		this.orderPrice = orderPrice;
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
}
