/*
 * Serializable holder for one campaign entry: campaignId, bannerId, subject, campaignerCount,
 * startTime and campaignStatus. It defines no table or columns.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class CampaignManageModel implements BaseColumns, Serializable {
	
	/**
	 * A fixed id lets serialized objects stay readable after compatible class changes, instead of
	 * relying on an id the JVM computes.
	 */
	private static final long serialVersionUID = 1L;
	
	private int campaignId;
	private int bannerId;
	private String subject;
	/**
	 * campaignerCount and campaignStatus are Strings, while the ids and startTime are ints.
	 */
	private String campaignerCount;
	private int startTime;
	private String campaignStatus;
	
	public int getCampaignId() {
		return campaignId;
	}
	public void setCampaignId(int campaignId) {
		this.campaignId = campaignId;
	}
	public int getBannerId() {
		return bannerId;
	}
	public void setBannerId(int bannerId) {
		this.bannerId = bannerId;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getCampaignerCount() {
		return campaignerCount;
	}
	public void setCampaignerCount(String campaignerCount) {
		this.campaignerCount = campaignerCount;
	}
	
	public int getStartTime() {
		return startTime;
	}
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}
	public String getCampaignStatus() {
		return campaignStatus;
	}
	public void setCampaignStatus(String campaignStatus) {
		this.campaignStatus = campaignStatus;
	}
	
}
