/*
 * A serializable record of the data for downloading one photo: int ids for the user, the photo,
 * the photo's author and the platform, a return code, the photo URL and file name, an order id, an
 * int fee, the author's name and an int icon value, and a transaction type. Every field has a
 * plain getter and setter with no checks, so any value, null strings included, passes through
 * unchanged, and each int field reads 0 until it is set.
 */
package com.evtenor.model;

import java.io.Serializable;

public class DownloadPhotoModel implements Serializable {
	/**
	 * Java serialization checks this value when an instance is read back, so it has to change if
	 * the fields change in a way that stored copies can no longer match.
	 */
	private static final long serialVersionUID = 1L;
	private int photoAuthorId;
	private int userId;
	private int photoId;
	private int returnCode;
	private String photoUrl;
	private String orderId;
	private int photoFee;
	private String photoAuthorName;
	private int photoAuthorIcon;
	private String fileName;
	private int platformId;
	private int transType;
	
	public int getPhotoAuthorId() {
		return photoAuthorId;
	}
	public void setPhotoAuthorId(int photoAuthorId) {
		this.photoAuthorId = photoAuthorId;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getPhotoId() {
		return photoId;
	}
	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}
	public int getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public int getPhotoFee() {
		return photoFee;
	}
	public void setPhotoFee(int photoFee) {
		this.photoFee = photoFee;
	}
	public String getPhotoAuthorName() {
		return photoAuthorName;
	}
	public void setPhotoAuthorName(String photoAuthorName) {
		this.photoAuthorName = photoAuthorName;
	}
	public int getPhotoAuthorIcon() {
		return photoAuthorIcon;
	}
	public void setPhotoAuthorIcon(int photoAuthorIcon) {
		this.photoAuthorIcon = photoAuthorIcon;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public int getPlatformId() {
		return platformId;
	}
	public void setPlatformId(int platformId) {
		this.platformId = platformId;
	}
	public int getTransType() {
		return transType;
	}
	public void setTransType(int transType) {
		this.transType = transType;
	}
	
}
