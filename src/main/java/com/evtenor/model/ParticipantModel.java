/*
 * A serializable participant row: a display name, a cost name, an int avatar id, a double amount
 * and a campaign status string, each with a plain getter and setter.
 */
package com.evtenor.model;

import java.io.Serializable;

public class ParticipantModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ParticipantName;
	private String costName;
	private int avatarId;
	private double amount;
	/**
	 * Free text; nothing in this class limits it to a fixed set of values.
	 */
	private String campaignStatus;
	
	public String getParticipantName() {
		return ParticipantName;
	}
	public void setParticipantName(String participantName) {
		ParticipantName = participantName;
	}
	public String getCostName() {
		return costName;
	}
	public void setCostName(String costName) {
		this.costName = costName;
	}
	public int getAvatarId() {
		return avatarId;
	}
	public void setAvatarId(int avatarId) {
		this.avatarId = avatarId;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public String getCampaignStatus() {
		return campaignStatus;
	}
	public void setCampaignStatus(String campaignStatus) {
		this.campaignStatus = campaignStatus;
	}	
}
