/*
 * Caches batch comments in batch_comment_table. Columns are addressed by index into
 * BatchCommentModel.COLUMN_NAME, where the reads show 1 as batch id, 2 as comment id, 3 as sender
 * name, 4 as sender time, 5 as content and 6 as sender id. addBatchCommentList calls
 * isHasIdInTable so that it inserts only unseen comment ids. deleteRoster calls getBatchId before
 * it deletes, so it can report which batch the comment belonged to. Exceptions are caught and
 * printed, and callers get false, -1 or an empty list.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evtenor.dao.model.BatchCommentModel;

import java.util.ArrayList;
import java.util.List;

public class ClassCommentDao extends AbstractDao {

	public ClassCommentDao(Context context) {
		super(context);
	}

	@Override
	String getTableName() {
		return "batch_comment_table";
	}

	/**
	 * 根据批次ID删除该批次的评论
	 * 
	 * @param batchId
	 *            表示批次ID
	 */
	public boolean deleteBatchCommentByBatchId(int batchId) {
		try {
			openWritableDB();
			// Removes every comment whose batch-id column equals the argument. Returns false when
			// an exception is caught.
			return delete("batch_comment_table", BatchCommentModel.COLUMN_NAME[1] + " = ?", new String[] { "" + batchId });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void addBatchCommentList(List<BatchCommentModel> bacthComments) {
		if (bacthComments != null && bacthComments.size() > 0) {
			try {
				openWritableDB();
				for (BatchCommentModel comment : bacthComments) {
					// A comment id that is already stored is skipped, not updated, so changed
					// content for an existing id is never written. A repeated id later in the same
					// list is also skipped.
					if (!isHasIdInTable(comment.getCommentId())) {
						insert("batch_comment_table", null, buildContentValues(comment));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据批次id获取批次评论列表
	 * 
	 * @param batchId
	 */
	public List<BatchCommentModel> getBatchCommentList(int batchId) {
		Cursor cursor = null;
		List<BatchCommentModel> batchComments = new ArrayList<BatchCommentModel>();
		try {
			openReadableDB();
			// Both values are ints concatenated into the SQL, so no quoting is needed. The query
			// returns the newest sender time first. With times t1<t2<t3 the rows arrive as t3, t2,
			// t1, and head insertion turns the list into t1, t2, t3.
			cursor = query("select * from batch_comment_table where " + BatchCommentModel.COLUMN_NAME[1] + " = " + batchId + " order by "
					+ BatchCommentModel.COLUMN_NAME[4] + " desc ");

			if (cursor != null) {
				while (cursor.moveToNext()) {
					// 插入到列表头部，使列表顺序与查询顺序相反
					batchComments.add(0, createBatchPhotoModel(cursor));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}

		// Returns an empty list, never null, both when no rows match and after an exception.
		return batchComments;
	}

	/**
	 * 判断该评论ID是否已存在
	 * 
	 * @param commentId
	 */
	public boolean isHasIdInTable(int commentId) {
		boolean flag = false;
		Cursor cursor = null;
		try {
			openReadableDB();
			cursor = query(buildQuerySql(commentId));
			// A null, empty or closed cursor means the id is treated as absent, and the comment
			// will be inserted.
			if (checkCursorAvaible(cursor)) {
				if (cursor.moveToFirst()) {
					flag = true;
				}
			}
		} catch (Exception e) {
			closeDb(cursor);
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return flag;
	}

	/**
	 * 根据评论id构建查询语句
	 * 
	 * @param commentId
	 */
	private String buildQuerySql(int commentId) {
		return "select * from batch_comment_table where " + BatchCommentModel.COLUMN_NAME[2] + "=" + commentId;
	}

	private boolean checkCursorAvaible(Cursor cursor) {
		if (cursor == null || cursor.getCount() <= 0 || cursor.isClosed()) {
			return false;
		}
		return true;
	}

	/**
	 * 根据数据库的对象类获得BatchCommentModel对象
	 * 
	 * @param cursor
	 */
	private BatchCommentModel createBatchPhotoModel(Cursor cursor) {
		// A failed column read leaves a partly filled model, which is still added to the list.
		BatchCommentModel comment = new BatchCommentModel();
		try {
			comment.setBatchId(cursor.getInt(cursor.getColumnIndex(BatchCommentModel.COLUMN_NAME[1])));
			comment.setCommentId(cursor.getInt(cursor.getColumnIndex(BatchCommentModel.COLUMN_NAME[2])));
			comment.setSenderName(cursor.getString(cursor.getColumnIndex(BatchCommentModel.COLUMN_NAME[3])));
			comment.setSenderTime(cursor.getString(cursor.getColumnIndex(BatchCommentModel.COLUMN_NAME[4])));
			comment.setContent(cursor.getString(cursor.getColumnIndex(BatchCommentModel.COLUMN_NAME[5])));
			comment.setSenderId(cursor.getInt(cursor.getColumnIndex(BatchCommentModel.COLUMN_NAME[6])));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comment;
	}

	/**
	 * 构建需要插入数据库的value
	 * 
	 * @param comment
	 */
	private ContentValues buildContentValues(BatchCommentModel comment) {
		ContentValues cv = new ContentValues();
		cv.put(BatchCommentModel.COLUMN_NAME[1], comment.getBatchId());
		cv.put(BatchCommentModel.COLUMN_NAME[2], comment.getCommentId());
		cv.put(BatchCommentModel.COLUMN_NAME[3], comment.getSenderName());
		cv.put(BatchCommentModel.COLUMN_NAME[4], comment.getSenderTime());
		cv.put(BatchCommentModel.COLUMN_NAME[5], comment.getContent());
		cv.put(BatchCommentModel.COLUMN_NAME[6], comment.getSenderId());
		return cv;
	}

	/**
	 * 根据评论ID删除该评论，并返回该评论属于哪个批次
	 * 
	 * @param batchCommentId
	 */
	public int deleteRoster(int batchCommentId) {
		// The batch id is read before deleting, because the row is gone afterwards. A result of -1
		// covers both a missing comment and a failed lookup, and in either case nothing is
		// deleted.
		int batchID = getBatchId(batchCommentId);
		if (batchID != -1) {
			try {
				openWritableDB();
				delete("batch_comment_table", BatchCommentModel.COLUMN_NAME[2] + " = ?", new String[] { "" + batchCommentId });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return batchID;
	}

	/**
	 * 根据评论id获取批次id
	 * 
	 * @param batchCommentId
	 */
	public int getBatchId(int batchCommentId) {
		Cursor cursor = null;
		int batchId = -1; // 说明这个评论不存在
		try {
			openReadableDB();
			cursor = query("select * from batch_comment_table where " + BatchCommentModel.COLUMN_NAME[2] + " = " + batchCommentId);
			if (cursor != null) {
				// If several rows carry the same comment id, the last row's batch id wins. Each
				// match is logged at error level with the tag "sql".
				while (cursor.moveToNext()) {
					batchId = cursor.getInt(cursor.getColumnIndex(BatchCommentModel.COLUMN_NAME[1]));
					Log.e("sql", "comment" + "--batchID:" + batchId);
				}
			}

		} catch (Exception e) {
			batchId = -1;
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}

		return batchId;
	}

	public boolean deleteAllComments() {
		boolean result = false;
		try {
			openWritableDB();

			// A null where clause and null arguments delete every comment in the table.
			result = delete("batch_comment_table", null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
