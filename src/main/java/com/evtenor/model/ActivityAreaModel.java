/*
 * Plain bean pairing an area's numeric id with its display name, both stored as given.
 */
package com.evtenor.model;

/**
 * 社会课堂筛选用的区域
 */
public class ActivityAreaModel {
	private int areaId;
	private String areaName;

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
