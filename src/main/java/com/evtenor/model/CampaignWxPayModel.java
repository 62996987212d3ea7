/*
 * Plain bean carrying a campaign order's id, fee and fee type, plus the fields the server returns
 * for starting the payment, from app id to signature. Unlike AlbumWxPayModel, it is not
 * Serializable and its order id is an int.
 */
package com.evtenor.model;

/**
 * 活动订单微信支付的下单参数与服务器返回的调起参数
 */
public class CampaignWxPayModel {
	/**
	 * The order id is an int, so a string order id cannot be stored here.
	 */
	private int orderId;
	// 单位分
	private int totalFee;
	private String feeType;
	private String appId;
	private String partnerId;
	private String prepayID;
	private String packageStr;
	private String nonceStr;
	/**
	 * The timestamp is held as an int and stored as received.
	 */
	private int timeStamp;
	/**
	 * The signature is stored as given; nothing here checks it.
	 */
	private String sign;

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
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

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getPrepayID() {
		return prepayID;
	}

	public void setPrepayID(String prepayID) {
		this.prepayID = prepayID;
	}

	public String getPackageStr() {
		return packageStr;
	}

	public void setPackageStr(String packageStr) {
		this.packageStr = packageStr;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public int getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
