/*
 * Holds one comment on a course with its author and the replies attached to it. Every field has a
 * getter and a setter except fromId, which can only be set. commentList is a wildcard list, so
 * callers must cast its elements to whatever type they put in.
 */
package com.evtenor.model;

import java.util.List;

/**
 * 课程的一条评论, commentList 是对它的回复(服务器返回的评论消息)
 */
public class SocialClassCommentModel {
	private int commentId;
	private int commentTime;
	private int commentRanking;
	private String commentContent;
	private int fromId;
	private int fromIcon;
	private String fromName;
	/**
	 * Holds the very list passed to the setter, so changes made by the caller show here; it is
	 * null until set.
	 */
	private List<?> commentList;

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public int getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(int commentTime) {
		this.commentTime = commentTime;
	}

	public int getCommentRanking() {
		return commentRanking;
	}

	public void setCommentRanking(int commentRanking) {
		this.commentRanking = commentRanking;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public void setFromId(int fromId) {
		this.fromId = fromId;
	}

	public int getFromIcon() {
		return fromIcon;
	}

	public void setFromIcon(int fromIcon) {
		this.fromIcon = fromIcon;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public List<?> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<?> commentList) {
		this.commentList = commentList;
	}
}
