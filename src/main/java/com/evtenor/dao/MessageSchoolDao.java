/*
 * Keeps a local SQLite table of schools in step with school data from the server. Protocol school
 * records and local models are each matched to rows by school id; each record is inserted when its
 * id is new and updated when it exists. Protocol records with action 3 delete an existing row
 * instead. All reads map cursor rows back to MessageSchoolModel through one row mapper, and
 * getMaxServerAnchor returns the highest stored server anchor. Each public method opens the
 * database itself through the inherited helpers, and catches and prints any exception, so on
 * failure callers get a no-op, null, false or 0 rather than an exception.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.dao.model.MessageSchoolModel;
import com.evtenor.model.ContactCallBackModel;

import java.util.ArrayList;
import java.util.List;

public class MessageSchoolDao extends AbstractDao {
    public MessageSchoolDao(Context context) {
        super(context);
    }

    
    /**
     * Applies a protocol school list row by row. An existing id with action 3 is deleted, and an
     * existing id with any other action is updated. An absent id with any action but 3 is
     * inserted. For example, id 7 present with action 3 is removed, and id 9 absent with action 1
     * is inserted. Every school costs one existence query plus one write. A null or empty list
     * returns before the database is opened.
     */
    public void addSchoolListByGetSysmsgSchoolList(List<HfProtocol.GetSysmsgSchoolListRes.School> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        try {
            openWritableDB();
            ContactCallBackModel contactCallBackModel = new ContactCallBackModel();
            contactCallBackModel.setNeedRefresh(true);
            for (HfProtocol.GetSysmsgSchoolListRes.School model : list) {
            	 Log.e("ContactSchoolDao", "model.getAction()===" + model.getAction());
                 // The existence check runs a fresh query per school, so earlier deletes or
                 // inserts in the same list are already visible to later entries.
                 if (isHasSchoolIdInTable(model.getSchoolId())) {
                     if (model.getAction() == 3) {
                         Log.e("ContactSchoolDao", "model.getSchoolId()===" + model.getSchoolId());
                         deleteSchoolById(model.getSchoolId());
                     } else {
                         Log.e("ContactSchoolDao", "update-model.getSchoolName()===" + model.getSchoolName());
                         updateSchoolInfoBySchool(model);
                     }
                 } else {
                     // Action 3 for an id that is not stored has nothing to remove, so the record
                     // is skipped.
                     if (model.getAction() != 3) {
                    	 Log.e("ContactSchoolDao", "insert-model.getSchoolName()===" + model.getSchoolName());
                         addContactSchoolModelBySchool(model);
                     }
                 }
            }
        } catch (Exception e) {
            // The try wraps the whole loop, so an exception stops processing. Schools handled
            // before it keep their writes, and the rest are not applied.
            e.printStackTrace();
        }
    }

    
    /**
     * Upserts local models by school id. This path never deletes, and whether a row exists is
     * decided only by the model's school id.
     */
    public void addSchool2Dao(List<MessageSchoolModel> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        try {
            openWritableDB();
            for (MessageSchoolModel model : list) {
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

    
    /**
     * Only id, icon, name, privileges and server anchor are copied from the argument into a fresh
     * model, and the row is built from that fresh model.
     */
    public void addContactSchoolModel(MessageSchoolModel messageSchoolModel) {
        if (messageSchoolModel == null) {
            return;
        }
        try {
            openWritableDB();

            MessageSchoolModel contactSchoolModel = new MessageSchoolModel();
            contactSchoolModel.setSchoolId(
            		messageSchoolModel.getSchoolId());
            contactSchoolModel.setSchoolIcon(
            		messageSchoolModel.getSchoolIcon());
            contactSchoolModel.setSchoolName(
            		messageSchoolModel.getSchoolName());
            contactSchoolModel.setPrivileges(
            		messageSchoolModel.getPrivileges());
            contactSchoolModel.setServerAnchor(
            		messageSchoolModel.getServerAnchor());
            insert(getTableName(), null, buildContentValues(contactSchoolModel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same insert as addContactSchoolModel, but the fields are read from a protocol school record.
     * The sync path calls it for ids not yet stored.
     */
    public void addContactSchoolModelBySchool(HfProtocol.GetSysmsgSchoolListRes.School school) {
        if (school == null) {
            return;
        }
        try {
            openWritableDB();

            MessageSchoolModel contactSchoolModel = new MessageSchoolModel();
            contactSchoolModel.setSchoolId(
            		school.getSchoolId());
            contactSchoolModel.setSchoolIcon(
            		school.getSchoolIcon());
            contactSchoolModel.setSchoolName(
            		school.getSchoolName());
            contactSchoolModel.setPrivileges(
            		school.getPrivileges());
            contactSchoolModel.setServerAnchor(
            		school.getServerAnchor());
            insert(getTableName(), null, buildContentValues(contactSchoolModel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes six columns, naming each by indexing COLUMN_NAME with the model's column constants.
     * createContactSchoolModel reads the same constants back, so a column added here needs a
     * matching read there.
     */
    private ContentValues buildContentValues(MessageSchoolModel messageSchoolModel) {
        ContentValues values = new ContentValues();
        values.put(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SCHOOL_ID], messageSchoolModel.getSchoolId());
        values.put(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SCHOOL_ICON], messageSchoolModel.getSchoolIcon());
        values.put(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SCHOOL_NAME], messageSchoolModel.getSchoolName());
        values.put(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SERVER_ANCHOR], messageSchoolModel.getServerAnchor());
        values.put(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.PRIVILEGES], messageSchoolModel.getPrivileges());
        values.put(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SORT_LETTERS], messageSchoolModel.getSortLetters());
        return values;
    }
    
    
    /**
     * Every query, update and delete in this class targets this table.
     */
    @Override
    String getTableName() {
        return "message_school_table";
    }

    
    /**
     * Returns every row in the order the database yields them. An empty table gives an empty list;
     * null comes back only when an exception occurs. The finally block passes the cursor to
     * closeDb even after the return.
     */
    public List<MessageSchoolModel> getSchoolList() {
    	List<MessageSchoolModel> list = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            list = new ArrayList<MessageSchoolModel>();
            String sql = "select * from " + getTableName();
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(createContactSchoolModel(cursor));
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return null;
    }


    /**
     * The first argument fills the offset slot and the second the row count of SQLite's "limit
     * offset , count" form. For example, (20, 10) returns at most ten rows, starting with the
     * 21st.
     */
    public List<MessageSchoolModel> getSchoolListByPage(int limit_name, int limit_value) {
    	List<MessageSchoolModel> list = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            list = new ArrayList<MessageSchoolModel>();
            String sql = "select * from " + getTableName() + " limit " + limit_name + " , " + limit_value;
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(createContactSchoolModel(cursor));
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return null;
    }


    /**
     * Returns null when no row has the id. The loop keeps overwriting the result, so if several
     * rows shared an id, the last one read would be returned.
     */
    public MessageSchoolModel getSchoolListById(int schoolId) {
    	MessageSchoolModel contactSchoolModel = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            String sql = "select * from " + getTableName() + " where " + MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SCHOOL_ID] + " =" + schoolId;
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                	contactSchoolModel = createContactSchoolModel(cursor);
                }
            }
            return contactSchoolModel;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return null;
    }

    /**
     * Sorting by server anchor in descending order and taking "limit 0 , 1" leaves at most one
     * row, so the loop body runs once at most. With anchors 5, 12 and 9 stored, the method returns
     * 12. An empty table and a failed query both return 0.
     */
    public int getMaxServerAnchor() {
        Cursor cursor = null;
        try {
            int max_snc = 0;
            openReadableDB();
            String sql = "select * from " + getTableName() + " order by " + MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SERVER_ANCHOR] + " desc limit 0" + " , " + 1;
            Log.e("ContactSchoolDao", "sql------" + sql);
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                	MessageSchoolModel contactSchoolModel = createContactSchoolModel(cursor);
                    int server_anchor = contactSchoolModel.getServerAnchor();
                    max_snc = server_anchor;
                }
            }
            return max_snc;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return 0;
    }

    /**
     * Each column is found by name on every row. If any read throws, the exception is printed and
     * the model is still returned with whatever fields were set before the failure.
     */
    private MessageSchoolModel createContactSchoolModel(Cursor cursor) {
        MessageSchoolModel model = new MessageSchoolModel();
        try {
        	model.setSchoolId(cursor.getInt(cursor.getColumnIndex(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SCHOOL_ID])));
        	model.setSchoolIcon(cursor.getInt(cursor.getColumnIndex(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SCHOOL_ICON])));
        	model.setSchoolName(cursor.getString(cursor.getColumnIndex(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SCHOOL_NAME])));
        	model.setServerAnchor(cursor.getInt(cursor.getColumnIndex(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SERVER_ANCHOR])));
        	model.setPrivileges(cursor.getInt(cursor.getColumnIndex(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.PRIVILEGES])));
        	model.setSortLetters(cursor.getString(cursor.getColumnIndex(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SORT_LETTERS])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * True when at least one row has the model's school id. The cursor must pass
     * checkCursorAvaible (non-null, non-empty, open) before moveToFirst is tried.
     */
    public boolean isHasSchoolModelInTable(MessageSchoolModel messageSchoolModel) {
        Cursor cursor = null;
        boolean flag = false;
        try {
            openReadableDB();
            cursor = query(buildQuerySqlByModel(messageSchoolModel));
            if (checkCursorAvaible(cursor)) {
                if (cursor.moveToFirst()) {
                    flag = true;
                }
            }
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return flag;
    }
    
    /**
     * Same existence test but keyed by a raw id. The protocol sync path uses it to choose between
     * delete, update and insert.
     */
    public boolean isHasSchoolIdInTable(int schoolId) {
        Cursor cursor = null;
        boolean flag = false;
        try {
            openReadableDB();
            cursor = query(buildQuerySqlBySchoolId(schoolId));
            if (checkCursorAvaible(cursor)) {
                if (cursor.moveToFirst()) {
                    flag = true;
                }
            }
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return flag;
    }


    /**
     * Appends the school id as integer text. For example, id 42 gives a query ending in "= 42" on
     * the school id column.
     */
    private String buildQuerySqlByModel(MessageSchoolModel contactSchoolModel) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(getTableName());
        sb.append(" where ");
        sb.append(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SCHOOL_ID]);
        sb.append(" = ");
        sb.append(contactSchoolModel.getSchoolId());
        return sb.toString();
    }
    
    /**
     * Builds the same SQL as buildQuerySqlByModel from a bare id, so both existence checks match
     * rows identically.
     */
    private String buildQuerySqlBySchoolId(int schoolId) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(getTableName());
        sb.append(" where ");
        sb.append(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SCHOOL_ID]);
        sb.append(" = ");
        sb.append(schoolId);
        return sb.toString();
    }
    
    private boolean checkCursorAvaible(Cursor cursor) {
        // The null test comes first, so getCount is never called on a null cursor. A count of zero
        // also makes the cursor unusable here.
        return cursor != null && cursor.getCount() > 0 && !cursor.isClosed();
    }


    /**
     * Updates icon, name, server anchor and privileges, binding the school id as a string argument
     * in the where clause. Sort letters and the id itself are left unchanged. If no row has the
     * id, nothing is written and nothing is inserted.
     */
    public void updateSchoolInfo(MessageSchoolModel contactSchoolModel) {
        if (contactSchoolModel == null) {
            return;
        }
        try {
            openWritableDB();
            //根据schoolId更新
            ContentValues content = new ContentValues();
            content.put(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SCHOOL_ICON], contactSchoolModel.getSchoolIcon());
            content.put(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SCHOOL_NAME], contactSchoolModel.getSchoolName());
            content.put(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SERVER_ANCHOR], contactSchoolModel.getServerAnchor());
            content.put(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.PRIVILEGES], contactSchoolModel.getPrivileges());
            update(getTableName(), content, MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SCHOOL_ID] + "= ?", new String[]{String.valueOf(contactSchoolModel.getSchoolId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same column update as updateSchoolInfo, with the values taken from a protocol school record.
     */
    public void updateSchoolInfoBySchool(HfProtocol.GetSysmsgSchoolListRes.School school) {
        if (school == null) {
            return;
        }
        try {
            openWritableDB();
            //根据schoolId更新
            ContentValues content = new ContentValues();
            content.put(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SCHOOL_ICON], school.getSchoolIcon());
            content.put(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SCHOOL_NAME], school.getSchoolName());
            content.put(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SERVER_ANCHOR], school.getServerAnchor());
            content.put(MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.PRIVILEGES], school.getPrivileges());
            update(getTableName(), content, MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SCHOOL_ID] + "= ?", new String[]{String.valueOf(school.getSchoolId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns what the inherited delete reports for the row with this id, or false if an exception
     * was caught.
     */
    public boolean deleteSchoolById(int schoolId) {
        boolean ret = false;
        try {
            openWritableDB();
            String whereClause = MessageSchoolModel.COLUMN_NAME[MessageSchoolModel.SCHOOL_ID] + " = ?";
            String[] whereArgs = new String[]{
                    "" + schoolId
            };
            ret = delete(getTableName(), whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * A null where clause and null arguments make the delete apply to every row in the table.
     */
    public boolean deleteAllSchool() {
        boolean ret = false;
        try {
            openWritableDB();
            ret = delete(getTableName(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
