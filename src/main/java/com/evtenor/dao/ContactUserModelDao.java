/*
 * Stores and reads contact-user rows in the contact_userModel table, keyed by the user id column.
 * updateAndAddUser is the write path: it builds column values from the model, asks isInTable
 * whether a row with that id exists, then updates that row or inserts a new one, and may dispatch
 * events through EventCenter afterwards. The read methods build a select with the id or type
 * written into the SQL, pass it to query, turn each row into a model with createContactUserModel,
 * and hand the cursor to closeDb in a finally block. Exceptions are printed and not rethrown, so
 * callers see null, false or no change instead.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通道用户
 */
public class ContactUserModelDao extends AppBaseAbstractDao {

	public ContactUserModelDao(Context context) {
		super(context);
	}

	/**
	 * Inserts or updates one contact user; mDispatch chooses whether listeners get
	 * CONTACTS_LIST_CHANGED afterwards. A null model returns at once, before any database is
	 * opened.
	 */
	public void updateAndAddUser(ContactUserModel contactUserModel, boolean mDispatch) {
		if (null == contactUserModel) {
			return;
		}
		try {
			openWritableDB();
			ContentValues cv = buildContentValues(contactUserModel);
			// Non-empty icon, name and scope values are put again even when the model's has-flags
			// were false, so a set value is written whatever those flags say; an empty or null
			// value leaves whatever buildContentValues put.
			if (!TextUtils.isEmpty(contactUserModel.getIconUrl())) {
				cv.put(ContactUserModel.COLUMN_NAME[ContactUserModel.ICON_URL],contactUserModel.getIconUrl());
			}
			if (!TextUtils.isEmpty(contactUserModel.getUserName())) {
				cv.put(ContactUserModel.COLUMN_NAME[ContactUserModel.USER_NAME],contactUserModel.getUserName());
			}

			if (!TextUtils.isEmpty(contactUserModel.getUserScope())) {
				cv.put(ContactUserModel.COLUMN_NAME[ContactUserModel.USER_SCOPE],contactUserModel.getUserScope());
			}

			if (contactUserModel.getUser() != 0) {
				cv.put(ContactUserModel.COLUMN_NAME[ContactUserModel.USER],contactUserModel.getUser());
			}
			// The existence check decides between update and insert; the update matches the user
			// id column, with the id bound as a string argument.
			if (isInTable(contactUserModel.getUserId())) {
				update(getTableName(), cv, ContactUserModel.COLUMN_NAME[ContactUserModel.USER_ID]
								+ "= ?",
						new String[] { String.valueOf(contactUserModel.getUserId()) });
				Log.e(getTableName(), "更新getUserId" + contactUserModel.getUserId() + "getIconUrl===" + contactUserModel.getIconUrl());
			} else {
				insert(getTableName(), null, cv);
				Log.e(getTableName(), "添加getUserId" + contactUserModel.getUserId() + "getIconUrl===" + contactUserModel.getIconUrl());
				// The refresh flag is checked only on insert, and it is cleared before
				// MSG_SEND_NOTIFY is dispatched, so later inserts send nothing until the flag is
				// set again.
				if (MyUserUtil.isNeedRefresh()) {
					MyUserUtil.setNeedRefresh(false);
					Event event = new Event(Source.MSG_SEND_NOTIFY);
					EventCenter.dispatch(event);
				}

			}
			// Reached after either the update or the insert; if any step above threw, no event is
			// sent.
			if (mDispatch){
				Event event = new Event(Source.CONTACTS_LIST_CHANGED);
				EventCenter.dispatch(event);
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	/**
	 * The user id and the USER column are always put. The other columns are put only when the
	 * model's matching has-flag is set, so an update leaves unflagged columns as they are in the
	 * row.
	 */
	private ContentValues buildContentValues(ContactUserModel contactUserModel) {
		ContentValues cv = new ContentValues();
		cv.put(ContactUserModel.COLUMN_NAME[ContactUserModel.USER_ID],contactUserModel.getUserId());

		if (contactUserModel.isHasIconUrl()) {
		cv.put(ContactUserModel.COLUMN_NAME[ContactUserModel.ICON_URL],contactUserModel.getIconUrl());
		}

		if (contactUserModel.isHasUseName()) {
			cv.put(ContactUserModel.COLUMN_NAME[ContactUserModel.USER_NAME],contactUserModel.getUserName());
		}

		if (contactUserModel.isHasUserMark()) {
			cv.put(ContactUserModel.COLUMN_NAME[ContactUserModel.USER_MARK],contactUserModel.getUserMark());
		}

		if (contactUserModel.isHasUserType()) {
			cv.put(ContactUserModel.COLUMN_NAME[ContactUserModel.USER_TYPE],contactUserModel.getUserType());
		}

		if (contactUserModel.isHasUserScope()) {
			cv.put(ContactUserModel.COLUMN_NAME[ContactUserModel.USER_SCOPE],contactUserModel.getUserScope());
		}

		cv.put(ContactUserModel.COLUMN_NAME[ContactUserModel.USER],contactUserModel.getUser());
		return cv;
	}

	/**
	 * Reads each column by name into a fresh model. If any read throws, the exception is printed
	 * and the model is returned with the fields set before the failure and defaults for the rest.
	 */
	private ContactUserModel createContactUserModel(Cursor cursor) {
		ContactUserModel contactUserModel = new ContactUserModel();
		try{
			contactUserModel.setUserId(cursor.getInt(cursor
					.getColumnIndex(ContactUserModel.COLUMN_NAME[ContactUserModel.USER_ID])));
			contactUserModel.setUserName(cursor.getString(cursor
					.getColumnIndex(ContactUserModel.COLUMN_NAME[ContactUserModel.USER_NAME])));
			contactUserModel.setUserMark(cursor.getInt(cursor
					.getColumnIndex(ContactUserModel.COLUMN_NAME[ContactUserModel.USER_MARK])));
			contactUserModel.setIconUrl(cursor.getString(cursor
					.getColumnIndex(ContactUserModel.COLUMN_NAME[ContactUserModel.ICON_URL])));
			contactUserModel.setUserType(cursor.getInt(cursor
					.getColumnIndex(ContactUserModel.COLUMN_NAME[ContactUserModel.USER_TYPE])));
			contactUserModel.setUserScope(cursor.getString(cursor
					.getColumnIndex(ContactUserModel.COLUMN_NAME[ContactUserModel.USER_SCOPE])));
			contactUserModel.setUser(cursor.getInt(cursor
					.getColumnIndex(ContactUserModel.COLUMN_NAME[ContactUserModel.USER])));
		}catch (Exception e){
			e.printStackTrace();
		}

		return contactUserModel;
	}

	/**
	 * 根据userId返回通道用户信息
	 * @return ContactUserModel
	 */
	public ContactUserModel getContactUserModelByUserId(int userId){
		// Returns a new, empty model rather than null when no row matches; null comes back only
		// when an exception is thrown. If several rows match, each overwrites the previous one, so
		// the last row wins. For userId 42 the query ends in "=42".
		Cursor cursor = null;
		try {
			openReadableDB();
			ContactUserModel contactUserModel = new ContactUserModel();
			String selectionSql = "select * from " + getTableName() + " where "
					+ ContactUserModel.COLUMN_NAME[ContactUserModel.USER_ID] + "=" + userId;
			cursor = query(selectionSql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					contactUserModel = createContactUserModel(cursor);
				}
			}
			return contactUserModel;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}finally {
			closeDb(cursor);
		}
	}


	/**
	 * True only when the query gives a non-null, open cursor with at least one row that
	 * moveToFirst can reach; any exception leaves the result false.
	 */
	public boolean isInTable(int userId) {
		Cursor cursor = null;
		boolean isInTable = false;
		try {
			openReadableDB();
			cursor = query(buildQuerySql(userId));
			if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
				isInTable = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return isInTable;
	}

	private String buildQuerySql(int userId) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ");
		sb.append(getTableName());
		sb.append(" where ");
		sb.append(ContactUserModel.COLUMN_NAME[ContactUserModel.USER_ID]);
		sb.append("=");
		sb.append(userId);
		return sb.toString();
	}

	/**
	 * The null test comes first so getCount is never called on a null cursor.
	 */
	private boolean checkCursorAvaible(Cursor cursor) {
		return null != cursor && cursor.getCount() > 0 && !cursor.isClosed();
	}

	@Override
	String getTableName() {
		return "contact_userModel";
	}


	/**
	 * Same lookup as getContactUserModelByUserId, reduced to the scope of the last matching row;
	 * with no match it returns the scope of a new model, and null only on an exception.
	 */
	public String getUserScope(int userId) {
		Cursor cursor = null;
		try {
			openReadableDB();
			ContactUserModel contactUserModel = new ContactUserModel();
			String selectionSql = "select * from " + getTableName() + " where "
					+ ContactUserModel.COLUMN_NAME[ContactUserModel.USER_ID] + "=" + userId;
			cursor = query(selectionSql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					contactUserModel = createContactUserModel(cursor);
				}
			}
			return contactUserModel.getUserScope();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}finally {
			closeDb(cursor);
		}
	}

	/**
	 * @description 根据userType返回当前用户的用户信息
	 * @return List<ContactUserModel>
	 */
	public List<ContactUserModel> getUserByType(int userType) {
		// Rows must match both the given type and a USER column equal to MyUserUtil.getUserId();
		// for type 2 and current user 7 the filter reads "type = 2 and user = 7" with the real
		// column names. No match gives an empty list; an exception gives null.
		Cursor cursor = null;
		try {
			openReadableDB();
			List<ContactUserModel> contracts = new ArrayList<ContactUserModel>();
			String selectSql = "select * from " + getTableName()
					+ " where " + ContactUserModel.COLUMN_NAME[ContactUserModel.USER_TYPE]
					+ " = " + userType + " and " + ContactUserModel.COLUMN_NAME[ContactUserModel.USER]+ " = "
					+ MyUserUtil.getUserId();
			cursor = query(selectSql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					contracts.add(createContactUserModel(cursor));
				}
			}
			return contracts;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}finally {
			closeDb(cursor);
		}
	}
}
