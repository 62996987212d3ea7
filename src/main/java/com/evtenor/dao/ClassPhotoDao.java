/*
 * Stores and reads class-album photo rows in the single table batch_photo_table, where each row
 * also carries send state, praise data and voice-recording fields. Reads build a select string,
 * walk the cursor and turn each row into a model through createBatchPhotoModel. Writes put either
 * a full row from buildContentValues or just a few columns into ContentValues. Rows are found by
 * three keys: the local ID column, the server PHOTO_ID (often paired with BATCH_ID), and
 * NATIVE_CLASS_BATCHID, which groups a local batch. The add-or-update and send-state writers
 * reload the saved row by local id and dispatch it as a CLASS_BATCH_PUBLIC_REFRESH event. Every
 * public method opens the database first and catches all exceptions, giving back an empty or
 * partial list, null, false, 0 or the passed model instead of throwing.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;

import java.util.ArrayList;
import java.util.List;

public class ClassPhotoDao extends AbstractDao {

	/**
	 * Tag for the Log calls, taken from the runtime class, so a subclass would log under its own
	 * name.
	 */
	private String TAG = this.getClass().getSimpleName();

	public ClassPhotoDao(Context context) {
		super(context);
	}


	// 获取本地班级相册下的所有图片
	public List<ClassPhotoModel> getPhotoList(long nativeClassId) {
		// Rows whose NATIVE_CLASS_BATCHID equals the argument, in cursor order. No match gives an
		// empty list; an exception gives back the rows collected before it.
		List<ClassPhotoModel> resultList = new ArrayList<ClassPhotoModel>();
		try {
			openReadableDB();
			String sql = "select * from batch_photo_table where "
					+ ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.NATIVE_CLASS_BATCHID] + " = " + nativeClassId;
			Cursor cursor = query(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					resultList.add(createBatchPhotoModel(cursor));
				}
			}
			closeDb(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}

	
	// 获取待发布的班级相册
	public List<ClassPhotoModel> get2BeSendPhotoList(long nativeId) {
		
		List<ClassPhotoModel> resultList = new ArrayList<ClassPhotoModel>();
		try {
			openReadableDB();
			// The filter is "<> SUCCESS", so every other state, FAIL and SENDING included, counts
			// as still waiting to be sent.
			String sql = "select * from batch_photo_table where "
					+ ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.NATIVE_CLASS_BATCHID] + " = " + nativeId + " and " + ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.SEDN_STATE] + " <> " + PhotoState.SUCCESS.value();
			Cursor cursor = query(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					resultList.add(createBatchPhotoModel(cursor));
				}
			}
			closeDb(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
		
	}



	// 获取发布失败的班级相册
	public List<ClassPhotoModel> getSendFailPhotoList(long nativeId) {
		
		List<ClassPhotoModel> resultList = new ArrayList<ClassPhotoModel>();
		try {
			openReadableDB();
			// Only rows in the FAIL state; SENDING rows are left out, unlike get2BeSendPhotoList.
			String sql = "select * from batch_photo_table where "
					+ ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.NATIVE_CLASS_BATCHID] + " = " + nativeId + " and " + ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.SEDN_STATE] + " = " + PhotoState.FAIL.value();
			Cursor cursor = query(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					resultList.add(createBatchPhotoModel(cursor));
				}
			}
			closeDb(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
		
	}

	/**
	 * Spans every batch, since there is no id filter.
	 */
	public List<ClassPhotoModel> getFailVoicePhotoList() {
		List<ClassPhotoModel> resultList = new ArrayList<ClassPhotoModel>();
		try {
			openReadableDB();
			// SQL compares a NULL with "<> 1" as unknown, so rows with no value in this column are
			// not returned.
			String sql = "select * from batch_photo_table where "
					+ ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.VOICE_UPLOAD_SUCCESS] + " <> 1";
			Cursor cursor = query(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					resultList.add(createBatchPhotoModel(cursor));
				}
			}
			closeDb(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}

	/**
	 * Deletes by the server BATCH_ID. To delete by the local batch key, use deleteClassBatchID.
	 */
	public boolean deleteBatchByBatchId(int id) {
		boolean result = false;
		try {
			openWritableDB();
			String args[] = { "" + id };
			// The id is passed as a bound argument rather than joined into the SQL. The result is
			// whatever delete reports, or false on an exception.
			result = delete(getTableName(), ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.BATCH_ID] + " = ?",
					args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	//这条更新语句是根据photoID修改网络图片记录的sendState
	public long updatePhotoInfoByPtoId(ClassPhotoModel model) {
		// A null model writes nothing and returns 0.
		if (model == null) {
			return 0;
		}
		long res = 0;
		try {
			openWritableDB();
			ContentValues values = new ContentValues();

			// Only the fields whose "has" flags are set are written, so the other columns keep
			// their stored values.
			if (model.isHasClassBatchId()) {
				values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.BATCH_ID], model.getBatchId());
			}
			if (model.isHasSendState()) {
				values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.SEDN_STATE], model.getSendState());
			}
			// Matches on PHOTO_ID alone, so every row holding this photo id is updated, whatever
			// its batch.
			res = update(getTableName(), values, ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PHOTO_ID] + "= ?",
					new String[] { String.valueOf(model.getPhotoId()) });
			// The local id is reloaded so that notifyUiDateChanged can find the row by ID. If no
			// row has this photo id, getPhotoByPhotoId returns null, the call throws, and the
			// method returns 0 even though update already ran.
			model.setId(getPhotoByPhotoId(model.getPhotoId()).getId());
			Log.e(TAG,"updatePhotoInfoByPtoId"+model.getId());
			notifyUiDateChanged(model);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	//这条更新语句是根据自增ID修改本地图片记录的sendState
	public long updatePhotoInfoById(ClassPhotoModel model) {
		// Same partial write as updatePhotoInfoByPtoId, but keyed by the model's local id, which
		// the caller must already have set.
		if (model == null) {
			return 0;
		}
		long res = 0;
		try {
			openWritableDB();
			ContentValues values = new ContentValues();

			if (model.isHasClassBatchId()) {
				values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.BATCH_ID], model.getBatchId());
			}
			if (model.isHasSendState()) {
				values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.SEDN_STATE], model.getSendState());
			}
			res = update(getTableName(), values, ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.ID] + "= ?",
					new String[] { String.valueOf(model.getId()) });
			Log.e(TAG,"updatePhotoInfoById"+model.getId());
			// The event carries the row reloaded by model.getId(), not the caller's object.
			notifyUiDateChanged(model);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	//该更新在数据库中有就更新，没有就添加
	public long updateAndAddPhoto(ClassPhotoModel model) {
		// Add-or-update keyed by local id. For example, a model with id 12 updates row 12 when
		// that row exists; otherwise a new row is inserted.
		if (model == null) {
			return 0;
		}
		try {
			openWritableDB();
			ContentValues values = buildContentValues(model);
			long res = 0;
			// On update, every column except ID is overwritten from the model, and the returned id
			// is the model's own.
			if (isHasIdInTable(model.getId())) {
				update(getTableName(), values, ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.ID]
						+ "= ?", new String[] { String.valueOf(model.getId()) });
				res = model.getId();
			} else {
				// The value insert returns is used as the new row's id from here on.
				res = insert(getTableName(), null, values);
			}
			
			Log.e(TAG,"updateAndAddPhoto"+res);
			// The caller's model now carries the stored id, so it can be passed to the by-id
			// methods later.
			model.setId(res);
			notifyUiDateChanged(model);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	//这条更新语句是根据photoID和batchId 有就修改，没有就添加
	public long updateAndAddPhotoByPtoId(ClassPhotoModel model) {
		// Add-or-update keyed by the (photoId, batchId) pair rather than the local id.
		if (model == null) {
			return 0;
		}
		try {
			openWritableDB();
			ContentValues values = buildContentValues(model);
			long res = 0;
			long loaclId = 0;
			// Two lookups: the first checks that the pair exists, the second fetches the local id.
			// Example: photo 7 in batch 3 stored at local id 12 becomes an update of row 12 that
			// returns 12.
			if (isHasIdInTableByPtoId(model.getPhotoId(),model.getBatchId())) {
				// The update below is by local ID, so if several rows share the pair, only the one
				// getBatchPhoto returns (the last one in the cursor) is changed.
				loaclId = getBatchPhoto(model.getPhotoId(),model.getBatchId()).getId();
				update(getTableName(), values, ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.ID]
						+ "= ?", new String[] { String.valueOf(loaclId) });
				res = loaclId;
				Log.e(TAG,model.getBatchId()+"updateAndAddPhotoByPtoId:保存2走了"+model.getPhotoId()+"nativeId======"+model.getNativeClassBatchId());
			} else {
				Log.e(TAG,model.getBatchId()+"updateAndAddPhotoByPtoId:保存1走了"+model.getPhotoId()+"nativeId======"+model.getNativeClassBatchId());
				res = insert(getTableName(), null, values);
			}

			model.setId(res);
			notifyUiDateChanged(model);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns the last row read with this PHOTO_ID, so when the photo appears in several batches,
	 * which one comes back depends on cursor order. Returns null when nothing matches or on an
	 * exception.
	 */
	public ClassPhotoModel getPhotoByPhotoId(long photoId){
		ClassPhotoModel model = null;
		Cursor cursor = null;
		try {
			openReadableDB();
			String sql = "select * from batch_photo_table where "
					+ ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PHOTO_ID] + " = " + photoId;
			cursor = query(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					model = createBatchPhotoModel(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			// The finally block closes the cursor on the null-returning error path as well.
			closeDb(cursor);
		}
		return model;
	}

	/**
	 * Unlike getPhotoByPhotoId, this keeps every row with the photo id, one per batch that holds
	 * it.
	 */
	public List<ClassPhotoModel> getVoicePhotoListByPhotoId(int photoId){
		List<ClassPhotoModel> resultList = new ArrayList<ClassPhotoModel>();
		try {
			openReadableDB();
			String sql = "select * from batch_photo_table where "
					+ ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PHOTO_ID] + " = " + photoId;
			Cursor cursor = query(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					resultList.add(createBatchPhotoModel(cursor));
				}
			}
			closeDb(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}

	public ClassPhotoModel getPhotoByRecordPath(String path){
		ClassPhotoModel clasPhotoModel = null;
		Cursor cursor = null;
		try {
			openReadableDB();
			String sql = "select * from batch_photo_table where "
					+ ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.RECORD_PATH] + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(path));
			cursor = query(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					clasPhotoModel = createBatchPhotoModel(cursor);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
			return null;
		}finally {
			closeDb(cursor);
		}
		return clasPhotoModel;
	}

	/**
	 * Lookup by the local ID column. Returns null when no row has it or on an exception.
	 */
	public ClassPhotoModel getPhotoById(long id){
		ClassPhotoModel model = null;
		Cursor cursor = null;
		try {
			openReadableDB();
			String sql = "select * from batch_photo_table where "
					+ ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.ID] + " = " + id;
			cursor = query(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					model = createBatchPhotoModel(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			closeDb(cursor);
		}
		return model;
	}

	/**
	 * Synchronized on this DAO instance, so two notifications from the same DAO do not run at the
	 * same time.
	 */
	private synchronized void notifyUiDateChanged(ClassPhotoModel clanssPhotoModel){
		Event event = new Event(Source.CLASS_BATCH_PUBLIC_REFRESH);
		// The row is read back by id twice, once for the log line and once for the payload. If it
		// is gone, getPhotoById returns null, this line throws, and the calling writer's catch
		// turns that into a 0 result.
		Log.e(TAG,getPhotoById(clanssPhotoModel.getId()).getNativeClassBatchId()+"本地Id");
		event.setObject(getPhotoById(clanssPhotoModel.getId()));
		EventCenter.dispatch(event);
	}

	/**
	 * 保存点击赞后赞的数量及在点赞名中是否有自己
	 */
	public ClassPhotoModel updatePraises(ClassPhotoModel model){
		// Returns null for a null model, and fires no refresh event.
		if (model == null) {
			return null;
		}
		try {
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PRAISES_NUMBER],model.getPraisesNumber());
			values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PRAISES_NAME],model.getPraisesName());
			values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.IS_PRAISED], model.getIsPraised());
			// Nothing is written when no row has this photo id, and the passed model is returned
			// unchanged.
			if (isHasPtoIdInTable(model.getPhotoId())){
				// Every row with this PHOTO_ID gets the praise values, but only the row that also
				// matches the model's batchId is returned. If no row has that batch, the result is
				// null.
				update(getTableName(),values,ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PHOTO_ID] + " = ?",
						new String[] { String.valueOf(model.getPhotoId()) });
				return getBatchPhoto(model.getPhotoId(),model.getBatchId());
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * Despite the parameter name, the value is matched against the local ID column, not PHOTO_ID.
	 * The state is set to SENDING only when such a row exists.
	 */
	public void updatePhotoState(long photoId){
		try {
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.SEDN_STATE],PhotoState.SENDING.value());
			if (isHasIdInTable(photoId)){
				update(getTableName(),values,ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.ID] + " = ?",
						new String[] { String.valueOf(photoId) });
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Writes the nonce into every row of the local batch whose NATIVE_CLASS_BATCHID equals id.
	 * There is no existence check, so a missing batch changes nothing.
	 */
	public void updatePhotoBnonce(long id,String bnonce){
			try {
				openWritableDB();
				ContentValues values = new ContentValues();
				values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.BNONCE],bnonce);
				update(getTableName(),values,ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.NATIVE_CLASS_BATCHID] + " = ?",
						new String[] { String.valueOf(id) });
			} catch (Exception e){
				e.printStackTrace();
			}
	}

	/**
	 * 保存语音记录到本地
	 * @param model
	 */
	public ClassPhotoModel updatePicRecord(ClassPhotoModel model){
		// Follows the updatePraises pattern: only RECORD_PATH is written to every row with this
		// photo id, and the pair's row is returned, or the input model if no row has the photo id.
		if (model == null) {
			return null;
		}
		try {
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.RECORD_PATH],model.getRecordPath());
			if (isHasPtoIdInTable(model.getPhotoId())){
				update(getTableName(),values,ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PHOTO_ID] + " = ?",
						new String[] { String.valueOf(model.getPhotoId()) });
				return getBatchPhoto(model.getPhotoId(),model.getBatchId());
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 保存语音的OSS路径
	 */
	public ClassPhotoModel updatePicRecordOssPath(ClassPhotoModel model){
		// Same pattern as updatePicRecord, for the VOICE_OSS_PATH column only.
		if (model == null) {
			return null;
		}
		try {
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.VOICE_OSS_PATH],model.getVioceOssPath());
			if (isHasPtoIdInTable(model.getPhotoId())){
				update(getTableName(),values,ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PHOTO_ID] + " = ?",
						new String[] { String.valueOf(model.getPhotoId()) });
				return getBatchPhoto(model.getPhotoId(),model.getBatchId());
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * Same pattern again, writing only VOICE_SERVICE_PATH.
	 */
	public ClassPhotoModel updatePicRecordServicePath(ClassPhotoModel model){
		if (model == null) {
			return null;
		}
		try {
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.VOICE_SERVICE_PATH],model.getVioceServicePath());
			if (isHasPtoIdInTable(model.getPhotoId())){
				update(getTableName(),values,ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PHOTO_ID] + " = ?",
						new String[] { String.valueOf(model.getPhotoId()) });
				return getBatchPhoto(model.getPhotoId(),model.getBatchId());
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * Stores the voice upload flag, which is the column getFailVoicePhotoList tests against 1.
	 */
	public ClassPhotoModel updatePicRecordUploadStatus(ClassPhotoModel model){
		if (model == null) {
			return null;
		}
		try {
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.VOICE_UPLOAD_SUCCESS],model.getVioceUploadSuccess());
			if (isHasPtoIdInTable(model.getPhotoId())){
				update(getTableName(),values,ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PHOTO_ID] + " = ?",
						new String[] { String.valueOf(model.getPhotoId()) });
				return getBatchPhoto(model.getPhotoId(),model.getBatchId());
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 插入表中尚不存在其photoId的图片
	 */
	public void addBatchPhotoList(List<ClassPhotoModel> list) {
		// A null or empty list does nothing.
		if (list == null || list.size() <= 0) {
			return;
		}
		try {
			openWritableDB();
			for (ClassPhotoModel classPhotoModel : list) {
				// The photo id is checked across the whole table, not per batch, so a photo
				// already stored under another batch is skipped.
				if(!isHasPtoIdInTable(classPhotoModel.getPhotoId())) {
					insert(getTableName(), null,	buildContentValues(classPhotoModel));
				}
				}
		} catch (Exception e) {
			// The first exception ends the loop; rows inserted before it are not removed here.
			e.printStackTrace();
		}
	}

	/**
	 * Passes no where clause or arguments, so the removal is not limited to any batch.
	 */
	public boolean deleteAllPhotos(){
		boolean result = false;
		try {
			openWritableDB();
			result = delete(getTableName(), null,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	
	/**
	 * 根据班级id得到该班级所有图片
	 * @param classId 班级id
	 */
	public List<ClassPhotoModel> getListPtoByClassId(Long classId) {
		List<ClassPhotoModel> ret = null;
		Cursor cursor = null;
		try {
			openReadableDB();
			ret = new ArrayList<ClassPhotoModel>();
			// Matches the server BATCH_ID column. A null classId joins in as "= null", which
			// matches no row, so the result is an empty list.
			String sql = "select * from " + getTableName() + " where " + ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.BATCH_ID] + " = " + classId;
			cursor = query(sql);
			if (cursor != null) {
				while(cursor.moveToNext()) {
					// Inserting at index 0 reverses the cursor order: rows read as A, B, C come
					// back as C, B, A.
					ret.add(0, createBatchPhotoModel(cursor));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeDb(cursor);
		}
		return ret;
	}

	/**
	 * 根据图片id判断表中是否有了该图片
	 * @param bPicId
	 */
	public boolean isHasPtoIdInTable(int bPicId) {
		// Returns false on an exception too, so a failed query looks the same as an absent photo.
		boolean isHas = false;
		Cursor queryCursor = null;
		try {
			openReadableDB();
			String sql = buildQuerySql(bPicId);
			// Logs the built SQL under the tag "log".
			Log.i("log", sql);
			queryCursor = query(sql);
			if (checkCursorAvaible(queryCursor)) {
				 if (queryCursor.moveToFirst()) {
	 				isHas = true;
				}
	 		 }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(queryCursor);
		}
		return isHas;
	}
	/**
	 * Filters on PHOTO_ID only; the batch is not checked.
	 */
	private String buildQuerySql(int bPicId) {
		String sql = "select * from " + getTableName() + " where "+ ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PHOTO_ID] + " = " + bPicId;
		return sql;
	}

	/**
	 * The null check comes first, so getCount is never called on a null cursor. Empty or closed
	 * cursors count as unavailable.
	 */
	private boolean checkCursorAvaible(Cursor cursor) {
		return cursor != null && cursor.getCount() > 0 && !cursor.isClosed();
	}

	/**
	 * 根据本地数据库id判断表中是否有了该图片
	 * @param bPicId
	 */
	public boolean isHasIdInTable(long bPicId) {
		// Existence check by local ID, used by updateAndAddPhoto and updatePhotoState to choose
		// between update and insert.
		boolean isHas = false;
		Cursor queryCursor = null;
		try {
			openReadableDB();
			String sql = buildQuerySqlById(bPicId);
			queryCursor = query(sql);
			if (checkCursorAvaible(queryCursor)) {
				if (queryCursor.moveToFirst()) {
					isHas = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(queryCursor);
		}
		return isHas;
	}

	private String buildQuerySqlById(long id){
		String sql = "select * from " + getTableName() + " where "+ ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.ID] + " = " + id;
		return sql;
	}

	/**
	 * 根据photoId和batchId判断该表中是否有该图片
	 * 
	 * @param photoId
	 * @param batchId
	 */
	public boolean isHasIdInTableByPtoId(int photoId, int batchId) {
		// Both ids must match in the same row. The same photo id under another batch counts as
		// absent here, unlike isHasPtoIdInTable.
		boolean isHas = false;
		Cursor queryCursor = null;
		try {
			openReadableDB();
			String sql = buildQuerySqlByPtoId(photoId, batchId);
			queryCursor = query(sql);
			if (checkCursorAvaible(queryCursor)) {
				 if (queryCursor.moveToFirst()) {
	 				isHas = true;

				}
	 		 }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(queryCursor);
		}
		return isHas;
	}

	/**
	 * True when at least one row belongs to this local batch.
	 */
	public boolean isHasIdInTableByNatId(long nativeId) {
		boolean isHas = false;
		Cursor queryCursor = null;
		try {
			openReadableDB();
			String sql = buildQuerySqlByNativeId(nativeId);

			queryCursor = query(sql);
			if (checkCursorAvaible(queryCursor)) {
				if (queryCursor.moveToFirst()) {
					isHas = true;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(queryCursor);
		}
		return isHas;
	}

	/**
	 * photoId is a long here, so the int passed by isHasIdInTableByPtoId widens without changing
	 * its value.
	 */
	private String buildQuerySqlByPtoId(long photoId, int batchId) {
		String sql = "select * from " + getTableName() + " where "+ ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PHOTO_ID] + " = " + photoId + " and " + ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.BATCH_ID]+" = "+batchId;
		return sql;
	}

	private String buildQuerySqlByNativeId(long nativeId){
		String sql = "select * from " + getTableName() + " where "+ ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.NATIVE_CLASS_BATCHID] + " = " + nativeId ;
		return sql;
	}
	
	/**
	 * 根据班级id（本地数据库自增id）删除该班级下的所有图片
	 * @param classId
	 */
	public boolean deleteClassBatchID(int classId) {
		// Matches NATIVE_CLASS_BATCHID, so this removes every photo of one local batch, bound as a
		// "?" argument.
		boolean result = false;
		try {
			openWritableDB();
			result = delete(getTableName(), ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.NATIVE_CLASS_BATCHID] + " = ?",
					new String[] { "" + classId });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 根据photoId和batchId获取图片
	 * 
	 * @param photoId
	 * @param batchId
	 */
	public ClassPhotoModel getBatchPhoto(int photoId, int batchId) {
		ClassPhotoModel batchPhoto = null;
		Cursor cursor = null;
		try {
			openReadableDB();
			// Last matching row wins. This is the row updateAndAddPhotoByPtoId updates and the
			// update* methods return.
			String sql = "select * from " + getTableName() + " where "
					+ ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PHOTO_ID] + " = " + photoId + " and " + ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.BATCH_ID] + " = " + batchId;
			cursor = query(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					batchPhoto = createBatchPhotoModel(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeDb(cursor);
		}
		return batchPhoto;
	}

	/**
	 * Filters on the photo id only, so the praise data comes from whichever matching row the
	 * cursor reads last.
	 */
	public ClassPhotoModel getBatchPhotoForPraise(int photoId) {
		ClassPhotoModel batchPhoto = null;
		Cursor cursor = null;
		try {
			openReadableDB();
			String sql = "select * from " + getTableName() + " where "
					+ ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PHOTO_ID] + " = " + photoId;
			cursor = query(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					batchPhoto = createBatchPhotoModel(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeDb(cursor);
		}
		return batchPhoto;
	}
	
	/**
	 * 由cursor构建ClassPhotoModel
	 * @param cursor
	 */
	private ClassPhotoModel createBatchPhotoModel(Cursor cursor) {
		// Columns are read by name, so the order of columns in the table does not matter.
		ClassPhotoModel info = new ClassPhotoModel();
		// An exception on any column is caught, so the model keeps the fields set before it and
		// defaults for the rest, and it is still returned.
		try {
			info.setId(cursor.getLong(cursor.getColumnIndex(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.ID])));
			info.setBatchId(cursor.getInt(cursor.getColumnIndex(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.BATCH_ID])));
			info.setPhotoId(cursor.getInt(cursor.getColumnIndex(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PHOTO_ID])));
			info.setSenderTime(cursor.getString(cursor
					.getColumnIndex(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.SENDER_TIME])));
			info.setPraisesNumber(cursor.getInt(cursor.getColumnIndex(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PRAISES_NUMBER])));
			info.setPraisesName(cursor.getString(cursor.getColumnIndex(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PRAISES_NAME])));
			info.setIsPraised(cursor.getInt(cursor.getColumnIndex(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.IS_PRAISED])));
			info.setSendState(cursor
					.getInt(cursor.getColumnIndex(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.SEDN_STATE])));
			info.setLocalUrl(cursor.getString(cursor.getColumnIndex(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.LOCAL_URL])));
			info.setNativeClassBatchId(cursor.getLong(cursor.getColumnIndex(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.NATIVE_CLASS_BATCHID])));
			info.setbNonce(cursor.getString(cursor.getColumnIndex(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.BNONCE])));
			info.setUploadUrl(cursor.getString(cursor.getColumnIndex(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.UPLOAD_URL])));
			// 录音
			info.setRecordPath(cursor.getString(cursor.getColumnIndex(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.RECORD_PATH])));
			info.setVioceOssPath(cursor.getString(cursor.getColumnIndex(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.VOICE_OSS_PATH])));
			info.setVioceServicePath(cursor.getString(cursor.getColumnIndex(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.VOICE_SERVICE_PATH])));
			info.setVioceUploadSuccess(cursor.getInt(cursor.getColumnIndex(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.VOICE_UPLOAD_SUCCESS])));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	/**
	 * 通过ClassPhotoModel构建ContentValues
	 * @param model
	 */
	private ContentValues buildContentValues(ClassPhotoModel model) {
		// Every column except ID is written, so an insert gets its id from the table and an update
		// keeps the existing id. A new column has to be added both here and in
		// createBatchPhotoModel.
		ContentValues values = new ContentValues();
		values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.BATCH_ID], model.getBatchId());
		values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PHOTO_ID], model.getPhotoId());
		values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.SENDER_TIME], model.getSenderTime());
		values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PRAISES_NUMBER], model.getPraisesNumber());
		values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.PRAISES_NAME], model.getPraisesName());
		values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.IS_PRAISED], model.getIsPraised());
		values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.SEDN_STATE], model.getSendState());
		values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.LOCAL_URL], model.getLocalUrl());
		values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.NATIVE_CLASS_BATCHID], model.getNativeClassBatchId());
		values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.BNONCE],model.getbNonce());
		values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.UPLOAD_URL],model.getUploadUrl());

		// 录音
		values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.RECORD_PATH],model.getRecordPath());
		values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.VOICE_OSS_PATH],model.getVioceOssPath());
		values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.VOICE_SERVICE_PATH], model.getVioceServicePath());
		values.put(ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.VOICE_UPLOAD_SUCCESS], model.getVioceUploadSuccess());
		return values;
	}
	
	/**
	 * 获取班级所有图片
	 * 
	 * @param batchId
	 */
	public List<ClassPhotoModel> getBatchPhotoList(int batchId) {
		// Same query and reversed order as getListPtoByClassId. Returns null on an exception.
		Cursor cursor = null;
		try {
			openReadableDB();
			List<ClassPhotoModel> list = new ArrayList<ClassPhotoModel>();
			String sql = "select * from " + getTableName() + " where "
					+ ClassPhotoModel.COLUMN_NAME[ClassPhotoModel.BATCH_ID] + " = " + batchId;
			cursor = query(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(0, createBatchPhotoModel(cursor));
				}
			}
			// Returning from inside try still runs the finally block, which closes the cursor.
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return null;
	}
	/**
	 * Several query strings above spell out "batch_photo_table" instead of calling this method, so
	 * a table rename must change them as well.
	 */
	@Override
	String getTableName() {
		return "batch_photo_table";
	}

}
