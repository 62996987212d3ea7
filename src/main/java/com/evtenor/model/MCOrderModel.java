/*
 * Holds the result of placing a home-class order, made of the order id, platform id and total fee,
 * each with plain accessors.
 */
package com.evtenor.model;

/**
 * 家庭课堂下单的结果
 */
public class MCOrderModel {
	private String orderId;
	private int platformId;
	// 单位分
	private int totalFee;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getPlatformId() {
		return platformId;
	}

	public void setPlatformId(int platformId) {
		this.platformId = platformId;
	}

	public int getTotalFee() {
		return totalFee;
	}

	/**
	 * For example, 990 here means 9.90 yuan.
	 */
	public void setTotalFee(int totalFee) {
		this.totalFee = totalFee;
	}
}
