/*
 * Plain bean pairing an order id with its new status code, both stored unchecked.
 */
package com.evtenor.model;

/**
 * 相册订单状态变更的结果
 */
public class AlbumOrderStatusModel {
	private String orderId;
	private int orderStatus;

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
}
