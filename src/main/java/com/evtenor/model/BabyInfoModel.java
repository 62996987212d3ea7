/*
 * Serializable holder for one baby's id together with a class name and an otherRelations string,
 * each stored as given.
 */
package com.evtenor.model;

import java.io.Serializable;

public class BabyInfoModel implements Serializable {

	/**
	 * 序列化版本号
	 */
	private static final long serialVersionUID = 1L;
	private int babyId;
	private String className;
	private String otherRelations;
	public int getBabyId() {
		return babyId;
	}
	public void setBabyId(int babyId) {
		this.babyId = babyId;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getOtherRelations() {
		return otherRelations;
	}
	public void setOtherRelations(String otherRelations) {
		this.otherRelations = otherRelations;
	}
	
}
