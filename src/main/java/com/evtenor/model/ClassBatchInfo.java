/*
 * Setter-only bean gathering one batch's ids, time, text, sender fields, and its comment and photo
 * lists; it has no getters.
 */
package com.evtenor.model;

import com.evtenor.dao.model.BatchCommentModel;
import com.evtenor.dao.model.ClassPhotoModel;
import java.util.List;

/**
 * 班级圈的一个批次连同它的评论和照片
 */
public class ClassBatchInfo {
	/**
	 * A long id kept next to the int batch id; the two are set separately.
	 */
	private long id;
	private int batchId;
	/**
	 * The batch time is stored as a string, not parsed.
	 */
	private String batchTime;
	private String description;
	private int senderId;
	// 发送者头像
	private String senderLconUri;
	private String senderName;
	/**
	 * Both lists keep the caller's reference, so later changes to that list show through here.
	 */
	private List<BatchCommentModel> commentList;
	private List<ClassPhotoModel> photoList;

	public void setId(long id) {
		this.id = id;
	}

	public void setBatchId(int batchId) {
		this.batchId = batchId;
	}

	public void setBatchTime(String batchTime) {
		this.batchTime = batchTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public void setSenderLconUri(String senderLconUri) {
		this.senderLconUri = senderLconUri;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setCommentList(List<BatchCommentModel> commentList) {
		this.commentList = commentList;
	}

	public void setPhotoList(List<ClassPhotoModel> photoList) {
		this.photoList = photoList;
	}
}
