/*
 * Defines batch_comment_table and a Serializable object holding one comment that belongs to a
 * batch. The constants ID through SENDER_ID index COLUMN_NAME in order, and CREATE_SQL builds the
 * table from them. The fields mirror every column except _id.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

/**
 * 批量评论实体类
 */
public class BatchCommentModel implements BaseColumns, Serializable {

	public static final String TABLE_NAME = "batch_comment_table";
	public static final String[] COLUMN_NAME = {"_id",
												"batch_id",
												"comment_id",
												"sender_name",
												"sender_time",
												"content",
												"sender_id"};
	
	/**
	 * With AUTOINCREMENT, SQLite never reuses an _id, even after the row with the highest id is
	 * deleted. The plain INTEGER PRIMARY KEY in the other tables lacks that guarantee. This string
	 * has no trailing semicolon, which SQLite accepts for a single statement.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+
											TABLE_NAME + "("+
										    COLUMN_NAME[BatchCommentModel.ID] + " INTEGER PRIMARY KEY AUTOINCREMENT,"+
										    COLUMN_NAME[BatchCommentModel.BATCH_ID] + " INTEGER,"+
									     	COLUMN_NAME[BatchCommentModel.COMMENT_ID] + " INTEGER,"+
									        COLUMN_NAME[BatchCommentModel.SENDER_NAME] + " TEXT,"+
									        COLUMN_NAME[BatchCommentModel.SENDER_TIME] + " TEXT,"+
									        COLUMN_NAME[BatchCommentModel.CONTENT] + " TEXT,"+
									        COLUMN_NAME[BatchCommentModel.SENDER_ID] + " INTEGER"+
									        ")";

	public static final int ID = 0;
	public static final int BATCH_ID = 1;
	public static final int COMMENT_ID = 2;
	public static final int SENDER_NAME = 3;//评论人真实姓名
	public static final int SENDER_TIME = 4;//评论时间戳
	public static final int CONTENT = 5;//评论内容
	public static final int SENDER_ID = 6;//评论人id
	
	
	private int batchId;
	private int commentId;
	private String senderName;
	/**
	 * senderTime is a String in a TEXT column, so ordering by it compares text; for example "999"
	 * sorts after "1000".
	 */
	private String senderTime;
	private String content;
	private int senderId;
	
	public int getBatchId() {
		return batchId;
	}
	public void setBatchId(int batchId) {
		this.batchId = batchId;
	}
	
	public int getCommentId() {
		return commentId;
	}
	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}
	
	public String getSenderName() {
		return senderName;
	}
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	
	public String getSenderTime() {
		return senderTime;
	}
	public void setSenderTime(String senderTime) {
		this.senderTime = senderTime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * senderId is an int, matching the INTEGER column at SENDER_ID = 6.
	 */
	public int getSenderId() {
		return senderId;
	}
	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}
}
