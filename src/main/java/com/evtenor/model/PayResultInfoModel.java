/*
 * Carries an order id and a payment-method code from a finished payment to the next step, through
 * plain accessors.
 */
package com.evtenor.model;

/**
 * 支付完成后传给下一步的订单id和支付方式
 */
public class PayResultInfoModel {
	private String orderId;
	// 支付方式
	private int tradeType;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getTradeType() {
		return tradeType;
	}

	public void setTradeType(int tradeType) {
		this.tradeType = tradeType;
	}
}
