/*
 * Holds one upload's state: its position, a double progress value, the current speed as a string,
 * the average speed as a double, a completion flag, an fnonce string, a long client context, and
 * AudienceType and GroupType values. Setters store values as given, so nothing here keeps
 * uploadProgress within a range or sets isComplete when progress reaches its end; callers have to
 * update both. BaseColumns adds only its _ID and _COUNT constants.
 */
package com.evtenor.model;

import android.provider.BaseColumns;

import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.GroupType;

import java.io.Serializable;

public class UploadInfoModel implements BaseColumns, Serializable {
	private static final long serialVersionUID = 1L;
	private int position;
	private double uploadProgress;	
	/**
	 * A String while averageSpeed is a double, so the two cannot be compared without parsing this
	 * one.
	 */
	private String currentSpeed;
	private double averageSpeed;
	private boolean isComplete = false;
	private String fnonce;
	private long clientContext;
	
	private AudienceType audienceType;
	private GroupType groupType;
	
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public double getUploadProgress() {
		return uploadProgress;
	}
	public void setUploadProgress(double uploadProgress) {
		this.uploadProgress = uploadProgress;
	}	 
	public String getCurrentSpeed() {
		return currentSpeed;
	}
	public void setCurrentSpeed(String currentSpeed) {
		this.currentSpeed = currentSpeed;
	}
	public double getAverageSpeed() {
		return averageSpeed;
	}
	public void setAverageSpeed(double averageSpeed) {
		this.averageSpeed = averageSpeed;
	}
	public boolean isComplete() {
		return isComplete;
	}
	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}
	public String getFnonce() {
		return fnonce;
	}
	public void setFnonce(String fnonce) {
		this.fnonce = fnonce;
	}
	public long getClientContext() {
		return clientContext;
	}
	public void setClientContext(long clientContext) {
		this.clientContext = clientContext;
	}
	public AudienceType getAudienceType() {
		return audienceType;
	}
	public void setAudienceType(AudienceType audienceType) {
		this.audienceType = audienceType;
	}
	public GroupType getGroupType() {
		return groupType;
	}
	public void setGroupType(GroupType groupType) {
		this.groupType = groupType;
	}
	
}
