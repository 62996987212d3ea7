/*
 * Serializable record for one fee option: its display name, its amount as an int, and a cap on the
 * number of places. It has plain accessors and does no range checks.
 */
package com.evtenor.model;

import java.io.Serializable;

/**
 * 费用选项 model类
 */
public class CampaignCostSettingModel implements Serializable{

	/**
	 * 序列化版本号
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 费用种类名称：早鸟票/普通票/VIP票
	 */
	private String costName;
	
	/**
	 * 费用金额
	 */
	private int amount;
	
	/**
	 * 该名额的人数上限
	 */
	private int places;

	public String getCostName() {
		return costName;
	}

	public void setCostName(String costName) {
		this.costName = costName;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getPlaces() {
		return places;
	}

	public void setPlaces(int places) {
		this.places = places;
	}

	
}
