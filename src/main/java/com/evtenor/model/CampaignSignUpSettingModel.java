/*
 * Serializable settings for one sign-up question: its name, its type code, whether sub-options may
 * be added or removed, and two string lists for single-choice and multiple-choice options. All
 * fields go through plain accessors.
 */
package com.evtenor.model;

import java.io.Serializable;
import java.util.List;

/**
 * 活动报名设置 model类
 */
public class CampaignSignUpSettingModel implements Serializable{

	/**
	 * 序列化版本号
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 单个问题
	 */
	private List<String> singleItem;
	
	/**
	 * 多选问题
	 */
	private List<String> multiselectItem;
	
	/**
	 * 问题名称
	 */
	private String itemName;
	
	/**
	 * 删除/添加子问题的控制类型，true 是可以删除或 添加的
	 */
	private boolean canRemove;
	
	/**
	 * 问题的类型,1、单选，2、多选
	 */
	private int itemType;
	
	public int getItemType() {
		return itemType;
	}

	/**
	 * Any int is accepted, and nothing here ties itemType to which of the two option lists is
	 * filled in.
	 */
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public boolean isCanRemove() {
		return canRemove;
	}

	/**
	 * canRemove is only stored here; enforcing it is left to the code that reads it.
	 */
	public void setCanRemove(boolean canRemove) {
		this.canRemove = canRemove;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public List<String> getSingleItem() {
		return singleItem;
	}

	public void setSingleItem(List<String> singleItem) {
		this.singleItem = singleItem;
	}

	public List<String> getMultiselectItem() {
		return multiselectItem;
	}

	public void setMultiselectItem(List<String> multiselectItem) {
		this.multiselectItem = multiselectItem;
	}


}
