/*
 * Serializable holder for one bill entry: money, creatTime, subject, orderId and billType. It
 * implements BaseColumns but defines no table or column constants of its own.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class BillModel implements BaseColumns, Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized objects readable after compatible changes
	 * to the class. Without it, the JVM computes an id from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private int money;
	private int creatTime;
	private String subject;
	private String orderId;
	private int billType;
	
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	public int getCreatTime() {
		return creatTime;
	}
	public void setCreatTime(int creatTime) {
		this.creatTime = creatTime;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public int getBillType() {
		return billType;
	}
	public void setBillType(int billType) {
		this.billType = billType;
	}

	
}
