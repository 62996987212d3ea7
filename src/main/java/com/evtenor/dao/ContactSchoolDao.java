/*
 * Keeps a local table of schools in step with server school lists and answers reads over it. The
 * two sync methods take School records, either from a list response or from a push notification,
 * and look each one up by school id: action 3 deletes an existing row, any other action updates an
 * existing row or inserts a new one. Only the notification path dispatches a CONTACT_SCHOOL_UPDATE
 * event, and it does so on action 3 whether or not the row existed. Each public method opens the
 * database through AbstractDao before its work and catches every exception. A failure therefore
 * shows up as null, false, 0 or an unchanged table rather than as a thrown error.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.dao.model.ContactSchoolModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;
import com.evtenor.model.ContactCallBackModel;

import java.util.ArrayList;
import java.util.List;

public class ContactSchoolDao extends AbstractDao {

	public ContactSchoolDao(Context context) {
		super(context);
	}

	/**
	 * Syncs from a list response record by record, keyed on school id. An existing id is deleted
	 * on action 3 and updated otherwise. A new id is inserted unless its action is 3; for example,
	 * a record for id 5 with action 3 and no row for 5 is skipped.
	 */
	public void addSchoolListByGetOwnSchoolListV2(List<HfProtocol.GetOwnSchoolListV2Res.School> models){
		if(models != null && models.size() > 0) {
			try {
				openWritableDB();
				ContactCallBackModel contactCallBackModel = new ContactCallBackModel();
				contactCallBackModel.setNeedRefresh(true);
				for (HfProtocol.GetOwnSchoolListV2Res.School model : models) {
					Log.e("ContactSchoolDao", "model.getAction()===" + model.getAction());
					// Each record costs its own select here before the write it leads to.
					if (isHasSchoolIdInTable(model.getSchoolId())) {
						if(model.getAction() == 3){ //action 3 表示学校被删除
							Log.e("ContactSchoolDao", "model.getSchoolId()===" + model.getSchoolId());
							deleteSchoolById(model.getSchoolId());
						}else{
							Log.e("ContactSchoolDao", "update-model.getSchoolName()===" + model.getSchoolName());
							updateSchoolInfoBySchool(model);
						}
					} else {
						if(model.getAction() != 3){
							Log.e("ContactSchoolDao", "insert-model.getSchoolName()===" + model.getSchoolName());
							addContactSchoolModelBySchool(model);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applies the same per-id rules as addSchoolListByGetOwnSchoolListV2 to notification records.
	 * It also dispatches a CONTACT_SCHOOL_UPDATE event carrying a needRefresh model for every
	 * action-3 record, whether or not a row was deleted.
	 */
	public void addSchoolListByGetNotify(List<HfProtocol.NotifyOwnSchoolListV2Data.School> models){
		if(models != null && models.size() > 0) {
			try {
				openWritableDB();
				ContactCallBackModel contactCallBackModel = new ContactCallBackModel();
				contactCallBackModel.setNeedRefresh(true);
				for (HfProtocol.NotifyOwnSchoolListV2Data.School model : models) {
					Log.e("ContactSchoolDao", "model.getAction()===" + model.getAction());
					if (isHasSchoolIdInTable(model.getSchoolId())) {
						if(model.getAction() == 3){ //action 3 表示学校被删除
							Log.e("ContactSchoolDao", "model.getSchoolId()===" + model.getSchoolId());
							deleteSchoolById(model.getSchoolId());
							Event event=new Event(Source.CONTACT_SCHOOL_UPDATE);
							event.setObject(contactCallBackModel);
							EventCenter.dispatch(event);
						}else{
							Log.e("ContactSchoolDao", "update-model.getSchoolName()===" + model.getSchoolName());
							updateSchoolInfoBySchoolNotify(model);
						}
					} else {
						if(model.getAction() != 3){
							Log.e("ContactSchoolDao", "insert-model.getSchoolName()===" + model.getSchoolName());
							addContactSchoolModelBySchoolNotify(model);
						}else{
							// An action-3 record for a school not in the table still fires the
							// event, so listeners hear of it even though nothing changed.
							Event event=new Event(Source.CONTACT_SCHOOL_UPDATE);
							event.setObject(contactCallBackModel);
							EventCenter.dispatch(event);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Upserts local models by school id through buildQuerySqlByModel. These models have no action
	 * field, so this path never deletes rows.
	 */
	public void addSchool2Dao(List<ContactSchoolModel> models) {
		if (models != null && models.size() > 0) {
			try {
				openWritableDB();
				for (ContactSchoolModel model : models) {
					if (isHasSchoolModelInTable(model)) {
						updateSchoolInfo(model);
					} else {
						addContactSchoolModel(model);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inserts a new row built from only five of the source fields. Sort letters are not copied, so
	 * the row gets the sort letters of a freshly constructed model.
	 */
	public void addContactSchoolModel(ContactSchoolModel schoolModel){
		if(null == schoolModel){
			return;
		}
		try{
			openWritableDB();
			ContactSchoolModel model = new ContactSchoolModel();
			model.setSchoolId(schoolModel.getSchoolId());
			model.setSchoolIcon(schoolModel.getSchoolIcon());
			model.setSchoolName(schoolModel.getSchoolName());
			model.setPrivileges(schoolModel.getPrivileges());
			model.setServerAnchor(schoolModel.getServerAnchor());
			insert(getTableName(), null, buildContentValues(model));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same insert as addContactSchoolModel, but the fields are taken from a list-response School
	 * record.
	 */
	public void addContactSchoolModelBySchool(HfProtocol.GetOwnSchoolListV2Res.School school){
		if(null == school){
			return;
		}
		try{
			openWritableDB();
			ContactSchoolModel model = new ContactSchoolModel();
			model.setSchoolId(school.getSchoolId());
			model.setSchoolIcon(school.getSchoolIcon());
			model.setSchoolName(school.getSchoolName());
			model.setPrivileges(school.getPrivileges());
			model.setServerAnchor(school.getServerAnchor());
			insert(getTableName(), null, buildContentValues(model));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same insert again, taking its fields from a notification School record.
	 */
	public void addContactSchoolModelBySchoolNotify(HfProtocol.NotifyOwnSchoolListV2Data.School school){
		if(null == school){
			return;
		}
		try{
			openWritableDB();
			ContactSchoolModel model = new ContactSchoolModel();
			model.setSchoolId(school.getSchoolId());
			model.setSchoolIcon(school.getSchoolIcon());
			model.setSchoolName(school.getSchoolName());
			model.setPrivileges(school.getPrivileges());
			model.setServerAnchor(school.getServerAnchor());
			insert(getTableName(), null, buildContentValues(model));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps all six columns for inserts. The update methods build their own values and leave out
	 * school id and sort letters.
	 */
	private ContentValues buildContentValues(ContactSchoolModel model){
		ContentValues values = new ContentValues();
		values.put(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_ID], model.getSchoolId());
		values.put(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_ICON], model.getSchoolIcon());
		values.put(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_NAME], model.getSchoolName());
		values.put(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SERVER_ANCHOR], model.getServerAnchor());
		values.put(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.PRIVILEGES], model.getPrivileges());
		values.put(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SORT_LETTERS], model.getSortLetters());
		return values;
	}

	/**
	 * Returns every row, or an empty list for an empty table. It returns null only when an
	 * exception was caught.
	 */
	public List<ContactSchoolModel> getSchoolList(){
		Cursor cursor = null;
		try{
			openReadableDB();
			List<ContactSchoolModel> list = new ArrayList<ContactSchoolModel>();
			String sql = "select * from " + getTableName();
			cursor = query(sql);
			if(cursor != null){
				while(cursor.moveToNext()){
					ContactSchoolModel messageModel = createContactSchoolModel(cursor);
					list.add(messageModel);
				}
			}
			closeDb(cursor);
			return list;
		}catch (Exception e){
			closeDb(cursor);
			e.printStackTrace();
		}finally {
			closeDb(cursor);
		}
		return null;
	}

	public List<ContactSchoolModel> getSchoolListByPage(int startIndex, int limitNum){
		Cursor cursor = null;
		try{
			openReadableDB();
			List<ContactSchoolModel> list = new ArrayList<ContactSchoolModel>();
			// SQLite reads "limit a , b" as offset a, count b. For example, startIndex 20 and
			// limitNum 10 asks for at most 10 rows after skipping 20.
			String sql = "select * from " + getTableName() + " limit " + startIndex + " , " + limitNum;
			cursor = query(sql);
			if(cursor != null){
				while(cursor.moveToNext()){
					ContactSchoolModel messageModel = createContactSchoolModel(cursor);
					list.add(messageModel);
				}
			}
			closeDb(cursor);
			return list;
		}catch (Exception e){
			closeDb(cursor);
			e.printStackTrace();
		}finally {
			closeDb(cursor);
		}
		return null;
	}

	/**
	 * Returns a single model, not a list. If several rows share the id, the loop keeps
	 * overwriting, so the last row read wins; it returns null when no row matches.
	 */
	public ContactSchoolModel getSchoolListById(int _id){
		Cursor cursor = null;
		try{
			openReadableDB();
			String sql = "select * from " + getTableName() + " where " + ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_ID] + " =" + _id;
			cursor = query(sql);
			ContactSchoolModel messageModel = null;
			if(cursor != null){
				while(cursor.moveToNext()){
					messageModel = createContactSchoolModel(cursor);
				}
			}
			closeDb(cursor);
			return messageModel;
		}catch (Exception e){
			closeDb(cursor);
			e.printStackTrace();
		}finally {
			closeDb(cursor);
		}
		return null;
	}

	/**
	 * Sorts by anchor descending and reads only the first row. Stored anchors 3, 9 and 7 yield 9,
	 * and an empty table or a caught exception yields 0.
	 */
	public int getMaxServerAnchor(){
		int maxServerAnchor = 0;
		Cursor cursor = null;
		try{
			openReadableDB();
			String sql = "select * from " + getTableName() + " order by " + ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SERVER_ANCHOR] + " desc limit 0 , 1";
			Log.e("ContactSchoolDao", "sql------" + sql);
			cursor = query(sql);
			ContactSchoolModel messageModel = null;
			if(cursor != null){
				while(cursor.moveToNext()){
					messageModel = createContactSchoolModel(cursor);
					maxServerAnchor = null != messageModel ? messageModel.getServerAnchor() : 0;
				}
			}
			closeDb(cursor);
			return maxServerAnchor;
		}catch (Exception e){
			closeDb(cursor);
			e.printStackTrace();
		}finally {
			closeDb(cursor);
		}
		return 0;
	}

	/**
	 * Looks up each column by name, so the result does not depend on column order. If one read
	 * throws, the fields after it keep their defaults and the partly filled model is still
	 * returned. The icon is read as an int.
	 */
	private ContactSchoolModel createContactSchoolModel(Cursor cursor){
		ContactSchoolModel schoolModel = new ContactSchoolModel();
		try{
			schoolModel.setSchoolId(cursor.getInt(cursor.getColumnIndex(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_ID])));
			schoolModel.setSchoolIcon(cursor.getInt(cursor.getColumnIndex(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_ICON])));
			schoolModel.setSchoolName(cursor.getString(cursor.getColumnIndex(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_NAME])));
			schoolModel.setServerAnchor(cursor.getInt(cursor.getColumnIndex(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SERVER_ANCHOR])));
			schoolModel.setPrivileges(cursor.getInt(cursor.getColumnIndex(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.PRIVILEGES])));
			schoolModel.setSortLetters(cursor.getString(cursor.getColumnIndex(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SORT_LETTERS])));
		}catch (Exception e){
			e.printStackTrace();
		}

		return schoolModel;
	}

	/**
	 * True only when the id query returns a readable first row. A caught exception gives false,
	 * which makes addSchool2Dao insert rather than update.
	 */
	public boolean isHasSchoolModelInTable(ContactSchoolModel model) {
		Cursor cursor = null;
		boolean isHas = false;
		try {
			openReadableDB();
			String sql = buildQuerySqlByModel(model);
			cursor = query(sql);
			if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
				isHas = true;
			}
			closeDb(cursor);
			return isHas;
		} catch (Exception e) {
			closeDb(cursor);
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return isHas;
	}

	/**
	 * Same existence test as isHasSchoolModelInTable but takes a bare id, which is what the
	 * protocol sync paths have.
	 */
	public boolean isHasSchoolIdInTable(int schoolId) {
		Cursor cursor = null;
		boolean isHas = false;
		try {
			openReadableDB();
			String sql = buildQuerySqlBySchoolId(schoolId);
			cursor = query(sql);
			if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
				isHas = true;
			}
			closeDb(cursor);
			return isHas;
		} catch (Exception e) {
			closeDb(cursor);
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return isHas;
	}

	private String buildQuerySqlByModel(ContactSchoolModel model) {
		return "select * from " + getTableName() + " where " + ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_ID] + " = " + model.getSchoolId();
	}

	private String buildQuerySqlBySchoolId(int schoolId) {
		return "select * from " + getTableName() + " where " + ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_ID] + " = " + schoolId;
	}

	/**
	 * The null check comes first so that getCount is never called on a null cursor.
	 */
	private boolean checkCursorAvaible(Cursor cursor) {
		return cursor != null && cursor.getCount() > 0 && !cursor.isClosed();
	}

	/**
	 * Updates icon, name, anchor and privileges for the row matching the school id, passed as a
	 * bound argument. Sort letters and the id itself are left as they were.
	 */
	public void updateSchoolInfo(ContactSchoolModel model) {
		if(null == model){
			return;
		}
		try{
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_ICON], model.getSchoolIcon());
			values.put(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_NAME], model.getSchoolName());
			values.put(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SERVER_ANCHOR], model.getServerAnchor());
			values.put(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.PRIVILEGES], model.getPrivileges());
			update(getTableName(), values, ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_ID] + "= ?", new String[]{String.valueOf(model.getSchoolId())});

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same four-column update, with values read from a list-response School record.
	 */
	public void updateSchoolInfoBySchool(HfProtocol.GetOwnSchoolListV2Res.School model) {
		if(null == model){
			return;
		}
		try{
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_ICON], model.getSchoolIcon());
			values.put(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_NAME], model.getSchoolName());
			values.put(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SERVER_ANCHOR], model.getServerAnchor());
			values.put(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.PRIVILEGES], model.getPrivileges());
			update(getTableName(), values, ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_ID] + "= ?", new String[]{String.valueOf(model.getSchoolId())});

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same four-column update, with values read from a notification School record.
	 */
	public void updateSchoolInfoBySchoolNotify(HfProtocol.NotifyOwnSchoolListV2Data.School model) {
		if(null == model){
			return;
		}
		try{
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_ICON], model.getSchoolIcon());
			values.put(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_NAME], model.getSchoolName());
			values.put(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SERVER_ANCHOR], model.getServerAnchor());
			values.put(ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.PRIVILEGES], model.getPrivileges());
			update(getTableName(), values, ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_ID] + "= ?", new String[]{String.valueOf(model.getSchoolId())});

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns whatever AbstractDao.delete reports, or false when an exception was caught.
	 */
	public boolean deleteSchoolById(int _id) {
		boolean success = false;
		try {
			openWritableDB();
			success = delete(getTableName(), ContactSchoolModel.COLUMN_NAME[ContactSchoolModel.SCHOOL_ID] + " = ?", new String[]{"" + _id});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * A null where clause and null arguments make the delete remove every row in the table.
	 */
	public boolean deleteAllSchool(){
		try{
			openWritableDB();
			return delete(getTableName(), null,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Every query, insert, update and delete in this class is aimed at this table.
	 */
	@Override
	String getTableName() {
		return "contact_school_table";
	}
}
