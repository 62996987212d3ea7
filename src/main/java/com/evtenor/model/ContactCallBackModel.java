package com.evtenor.model;

import android.provider.BaseColumns;

import java.io.Serializable;

/**
 * BaseColumns adds only the _ID and _COUNT constants, and this class defines no columns. Both
 * flags start false, so a new instance asks for neither a refresh nor a list clear.
 */
public class ContactCallBackModel implements BaseColumns, Serializable {

	/**
	 * serialVersionUID:序列化版本号
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * needRefresh:是否需要刷新
	 */
	private boolean needRefresh = false;

	/**
	 * needClearList:是否需要清空列表
	 */
	private boolean needClearList = false;

	/**
	 *
	 * 获取 needRefresh 
	 * @return needRefresh needRefresh
	 */
	public boolean isNeedRefresh() {
		return needRefresh;
	}

	/**
	 *
	 * 设置 needRefresh 
	 * @param needRefresh needRefresh
	 */
	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	/**
	 *
	 * 获取 needClearList 
	 * @return needClearList needClearList
	 */
	public boolean isNeedClearList() {
		return needClearList;
	}

	/**
	 *
	 * 设置 needClearList 
	 * @param needClearList needClearList
	 */
	public void setNeedClearList(boolean needClearList) {
		this.needClearList = needClearList;
	}

}
