/*
 * Plain bean carrying an order's id, total fee and fee type, together with the order string the
 * server returns; every value is stored unchecked.
 */
package com.evtenor.model;

/**
 * 支付宝支付的下单参数与服务器返回的签名串
 */
public class AlbumAliPayModel {
	private String orderId;
	// 单位分
	private int totalFee;
	/**
	 * Fee type is free text and is not validated here.
	 */
	private String feeType;
	// 服务器签好的支付宝订单串
	private String requestParams;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(int totalFee) {
		this.totalFee = totalFee;
	}

	public String getFeeType() {
		return feeType;
	}

	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}

	public String getRequestParams() {
		return requestParams;
	}

	public void setRequestParams(String requestParams) {
		this.requestParams = requestParams;
	}
}
