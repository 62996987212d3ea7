/*
 * Holds the result of ordering flowers: the order id, price and platform id, through plain
 * accessors.
 */
package com.evtenor.model;

/**
 * 购买小红花下单的结果
 */
public class TipOrderModel {
	private String orderId;
	// 单位分
	private int orderPrice;
	private int platformId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getOrderPrice() {
		return orderPrice;
	}

	/**
	 * For example, an order of 6.00 yuan arrives here as 600.
	 */
	public void setOrderPrice(int orderPrice) {
		this.orderPrice = orderPrice;
	}

	public int getPlatformId() {
		return platformId;
	}

	public void setPlatformId(int platformId) {
		this.platformId = platformId;
	}
}
