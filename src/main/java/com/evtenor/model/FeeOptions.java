/*
 * Serializable bean for one ticket choice; count and signerNum stay 0 until they are set.
 */
package com.evtenor.model;

import java.io.Serializable;

/**
 * 活动的一种票: 名称, 价格(分), 类型, 选购的张数, 第几位报名人
 */
public class FeeOptions implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	/**
	 * The fee is stored as given, and this class computes no total from fee and count.
	 */
	private int fee;
	/**
	 * The ticket type is a plain int code and is not checked.
	 */
	private int ticketType;
	// 选购的张数
	private int count;
	// 第几位报名人
	private int signerNum;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getFee() {
		return fee;
	}

	public void setFee(int fee) {
		this.fee = fee;
	}

	public int getTicketType() {
		return ticketType;
	}

	public void setTicketType(int ticketType) {
		this.ticketType = ticketType;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getSignerNum() {
		return signerNum;
	}

	public void setSignerNum(int signerNum) {
		this.signerNum = signerNum;
	}
}
