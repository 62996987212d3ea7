/*
 * Collects the fields for publishing a campaign: theme, banner id, begin, end and registration
 * times as longs, location, type, service phone, detail text, an online flag, refund type and
 * days, and lists of sign-up and cost settings. The lists are stored and returned by reference and
 * stay null until set. Because the class is serializable, writing an instance out also requires
 * the list implementations and their CampaignSignUpSettingModel and CampaignCostSettingModel
 * elements to be serializable.
 */
package com.evtenor.model;

import java.io.Serializable;
import java.util.List;

public class PublishCampaignModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String theme;
	private int bannerId;
	/**
	 * The times are plain longs; nothing here checks that beginTime comes before endTime or how
	 * registionTime relates to them, and this class fixes no unit for them.
	 */
	private long beginTime;
	private long endTime;
	private String location;
	private long registionTime;
	private int type;
	private String serviceTel;
	private String detial;
	private List<CampaignSignUpSettingModel> signUpSettingList;
	private List<CampaignCostSettingModel> costSettingList;
	/**
	 * Only a flag; location is stored whatever this flag holds.
	 */
	private boolean isOnlineEvent;
	
	/**
	 * refundType and refundDays are stored separately, and this class does not use one to
	 * interpret the other.
	 */
	private int refundType;
	private int refundDays;
	
	public String getTheme() {
		return theme;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public int getBannerId() {
		return bannerId;
	}
	public void setBannerId(int bannerId) {
		this.bannerId = bannerId;
	}
	public long getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public long getRegistionTime() {
		return registionTime;
	}
	public void setRegistionTime(long registionTime) {
		this.registionTime = registionTime;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getServiceTel() {
		return serviceTel;
	}
	public void setServiceTel(String serviceTel) {
		this.serviceTel = serviceTel;
	}
	public String getDetial() {
		return detial;
	}
	public void setDetial(String detial) {
		this.detial = detial;
	}
	public List<CampaignSignUpSettingModel> getSignUpSettingList() {
		return signUpSettingList;
	}
	public void setSignUpSettingList(
			List<CampaignSignUpSettingModel> signUpSettingList) {
		this.signUpSettingList = signUpSettingList;
	}
	public List<CampaignCostSettingModel> getCostSettingList() {
		return costSettingList;
	}
	public void setCostSettingList(List<CampaignCostSettingModel> costSettingList) {
		this.costSettingList = costSettingList;
	}
	public boolean isOnlineEvent() {
		return isOnlineEvent;
	}
	public void setOnlineEvent(boolean isOnlineEvent) {
		this.isOnlineEvent = isOnlineEvent;
	}
	public int getRefundType() {
		return refundType;
	}
	public void setRefundType(int refundType) {
		this.refundType = refundType;
	}
	public int getRefundDays() {
		return refundDays;
	}
	public void setRefundDays(int refundDays) {
		this.refundDays = refundDays;
	} 
}
