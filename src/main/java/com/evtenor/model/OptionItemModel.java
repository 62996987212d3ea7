/*
 * Describes one custom sign-up item. keyId and strList are read-only here; itemType also has a
 * setter.
 */
package com.evtenor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 报名人填写的一个自定义报名项
 */
public class OptionItemModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private int keyId;
	// 报名项类型
	private int itemType;
	// 填写的内容
	private List<String> strList = new ArrayList<String>();

	public int getKeyId() {
		return keyId;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public List<String> getStrList() {
		return strList;
	}
}
