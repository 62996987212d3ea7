/*
 * Keeps the local contact_class_table of classes in step with server class lists and answers reads
 * from it. Server batches (GetClassListV2 responses and NotifyClassListV2 pushes) and app-side
 * ContactClassModel lists are walked item by item. Each item is looked up, then updated, deleted
 * or inserted, where action 3 means delete. Methods open the database through AbstractDao before
 * touching it, and every read turns rows back into ContactClassModel through one shared cursor
 * reader. The highest stored server anchor per school is read back so the next GetClassListV2 pull
 * can start from it, and most methods catch and print errors instead of throwing.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.dao.model.ContactClassModel;
import com.evtenor.model.ContactCallBackModel;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

//联系人班级表接口
public class ContactClassDao extends AbstractDao {

    public ContactClassDao(Context context) {
        super(context);
    }

    /**
     * 说明：注释：List<GetClassListV2Res.Class> 添加、更新或删除（action 为 3 时删除）
     *
     * @param modelList
     * @param schoolId
     */
    public void addClassListByGetClassListV2(List<HfProtocol.GetClassListV2Res.Class> modelList, int schoolId) {
        // Null or empty input does nothing, not even opening the database.
        if (modelList != null && modelList.size() > 0) {
            // One try wraps the whole loop, so an exception on one item stops the remaining items
            // from being applied, while earlier items stay written.
            try {
                openWritableDB();
                ContactCallBackModel contactCallBackModel = new ContactCallBackModel();
                contactCallBackModel.setNeedRefresh(true);
                for (HfProtocol.GetClassListV2Res.Class model : modelList) {
                    Log.e("ContactClassDao", "model.getAction()===" + model.getAction() + "model.getClassName()===" + model.getClassName());
                    // Presence is checked by classId within the current contact school from
                    // MyUserUtil, not the schoolId argument; the update and insert calls below use
                    // the argument.
                    if (isHasClassIdInTable(model.getClassId())) {
                        // Example: classId 12 already stored with action 3 deletes that row;
                        // classId 12 stored with any other action rewrites its name, anchor,
                        // privileges and type.
                        if (model.getAction() == 3) {
                            //删除本地
                            deleteClassById(model.getClassId());
                        } else {
                            //更新本地
                            Log.e("ContactClassDao", "update-model.getClassName()===" + model.getClassName() + "model.getServerAnchor()===" + model.getServerAnchor());
                            updateClassInfoByClass(model, schoolId);
                        }
                        // Skips the insert below once a stored row has been handled, so a known
                        // class is never inserted a second time by this loop.
                        continue;
                    }
                    // A delete for a class not stored locally has nothing to remove and must not
                    // create a row, so it is dropped. Example: classId 40 absent with action 3
                    // leaves the table unchanged.
                    if (model.getAction() == 3) {
                        continue;
                    }
                    //添加
                    addContactClassModelByClass(model, schoolId);
                }
            } catch (Exception e) {
                // Errors are only printed; the caller gets no signal that a batch stopped partway.
                e.printStackTrace();
            }
        }
    }

    /**
     * 说明：注释：List<NotifyClassListV2Data.Class> 添加、更新或删除（action 为 3 时删除）
     *
     * @param modelList
     * @param schoolId
     */
    public void addClassListByNotify(List<HfProtocol.NotifyClassListV2Data.Class> modelList, int schoolId) {
        // Same flow as the GetClassListV2 batch, differing only in the protocol item type and the
        // update and insert helpers it calls.
        if (modelList != null && modelList.size() > 0) {
            try {
                openWritableDB();
                ContactCallBackModel contactCallBackModel = new ContactCallBackModel();
                contactCallBackModel.setNeedRefresh(true);
                for (HfProtocol.NotifyClassListV2Data.Class model : modelList) {
                    Log.e("ContactClassDao", "model.getAction()===" + model.getAction() + "model.getClassName()===" + model.getClassName());
                    // As in the other batch, presence is scoped to the current contact school,
                    // while the update and insert below use the schoolId argument.
                    if (isHasClassIdInTable(model.getClassId())) {
                        if (model.getAction() == 3) {
                            deleteClassById(model.getClassId());
                        } else {
                            Log.e("ContactClassDao", "update-model.getClassName()===" + model.getClassName() + "model.getServerAnchor()===" + model.getServerAnchor());
                            updateClassInfoByClassNotify(model, schoolId);
                        }
                        continue;
                    }
                    // An unknown class marked for delete is skipped rather than inserted.
                    if (model.getAction() == 3) {
                        continue;
                    }
                    addContactClassModelByClassNotify(model, schoolId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

 /**
         * 说明：注释：班级列表 list 批量添加或修改Model操作
         *
         * @param modelList
         */
        public void addClass2Dao(List<ContactClassModel> modelList) {
            // There is no action field here: every item is upserted, matched on its own classId
            // and schoolId pair.
            if (modelList != null && modelList.size() > 0) {
                try {
                    openWritableDB();
                    for (ContactClassModel model : modelList) {
                        if (isHasClassModelInTable(model)) {
                            updateClassInfo(model);
                        } else {
                            addContactClassModel(model);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 说明：注释：单个联系人班级信息添加操作
         *
         * @param model
         */
        public void addContactClassModel(ContactClassModel model) {
            // A null model is ignored without opening the database.
            if (model == null) {
                return;
            }
            try {
                openWritableDB();
                // Copies six fields into a fresh model rather than inserting the argument;
                // sortLetters is not copied, so the sort letters column is written from the fresh
                // model.
                ContactClassModel addModel = new ContactClassModel();
                addModel.setClassId(model.getClassId());
                addModel.setClassName(model.getClassName());
                addModel.setPrivileges(model.getPrivileges());
                addModel.setServerAnchor(model.getServerAnchor());
                addModel.setClassType(model.getClassType());
                addModel.setSchoolId(model.getSchoolId());
                // No existence check is made here; callers choose between insert and update before
                // calling.
                insert("contact_class_table", null, buildContentValues(addModel));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    /**
     * 说明：注释：单个联系人班级信息添加操作
     *
     * @param model
     */
    public void addContactClassModelByClass(HfProtocol.GetClassListV2Res.Class model, int schoolId) {
        if (model == null) {
            return;
        }
        try {
            openWritableDB();
            ContactClassModel addModel = new ContactClassModel();
            addModel.setClassId(model.getClassId());
            addModel.setClassName(model.getClassName());
            addModel.setPrivileges(model.getPrivileges());
            addModel.setServerAnchor(model.getServerAnchor());
            addModel.setClassType(model.getClassType());
            // The school id is taken from the argument, not from the protocol item.
            addModel.setSchoolId(schoolId);
            insert("contact_class_table", null, buildContentValues(addModel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 说明：注释：单个联系人班级信息添加操作
     *
     * @param model
     */
    public void addContactClassModelByClassNotify(HfProtocol.NotifyClassListV2Data.Class model, int schoolId) {
        if (model == null) {
            return;
        }
        try {
            openWritableDB();
            ContactClassModel addModel = new ContactClassModel();
            addModel.setClassId(model.getClassId());
            addModel.setClassName(model.getClassName());
            addModel.setPrivileges(model.getPrivileges());
            addModel.setServerAnchor(model.getServerAnchor());
            addModel.setClassType(model.getClassType());
            // As with the GetClassListV2 item, the school id comes from the argument.
            addModel.setSchoolId(schoolId);
            insert("contact_class_table", null, buildContentValues(addModel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 说明：注释：GetClassListV2拉取班级列表需要用到该schoolId中最大ServerAnchor
     */
    public int getMaxServerAnchor(int schoolId) {
        Cursor cursor = null;
        // Stays 0 when the school has no rows or the query fails, so a first pull starts from
        // anchor 0.
        int maxServerAnchor = 0;
        try {
            openReadableDB();
            // Sorting by anchor descending with limit 0, 1 leaves at most one row: for stored
            // anchors 5, 9 and 7 in school 3, the cursor holds only the row with 9.
            cursor = query("select * from contact_class_table where " + ContactClassModel.COLUMN_NAME[ContactClassModel.SCHOOL_ID] + " =" + schoolId + " order by " + ContactClassModel.COLUMN_NAME[ContactClassModel.SERVER_ANCHOR] + " desc" + " limit 0 , 1");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    maxServerAnchor = cursor.getInt(cursor.getColumnIndex(ContactClassModel.COLUMN_NAME[ContactClassModel.SERVER_ANCHOR]));
                }
            }
        } catch (Exception e) {
            // Reset so a failure reports 0 even if a value was read first.
            maxServerAnchor = 0;
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return maxServerAnchor;
    }

    /**
     * Maps all seven stored columns; classId and schoolId are included so an inserted row carries
     * its own key.
     */
    private ContentValues buildContentValues(ContactClassModel addModel) {
        ContentValues values = new ContentValues();
        values.put(ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_ID], addModel.getClassId());
        values.put(ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_NAME], addModel.getClassName());
        values.put(ContactClassModel.COLUMN_NAME[ContactClassModel.SERVER_ANCHOR], addModel.getServerAnchor());
        values.put(ContactClassModel.COLUMN_NAME[ContactClassModel.PRIVILEGES], addModel.getPrivileges());
        values.put(ContactClassModel.COLUMN_NAME[ContactClassModel.SCHOOL_ID], addModel.getSchoolId());
        values.put(ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_TYPE], addModel.getClassType());
        values.put(ContactClassModel.COLUMN_NAME[ContactClassModel.SORT_LETTERS], addModel.getSortLetters());
        return values;
    }

    public List<ContactClassModel> getClassList() {
        // Returns an empty list when the table has no rows but null when anything throws,
        // including opening the database, since the list is created only after that; callers must
        // tell the two apart.
        List<ContactClassModel> list = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            list = new ArrayList<ContactClassModel>();
            cursor = query("select * from contact_class_table");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactClassModel contactClassModel = createContactClassModel(cursor);
                    list.add(contactClassModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            // closeDb runs in finally so the cursor is handed back on both success and failure.
            closeDb(cursor);
        }
        return list;
    }

    public List<ContactClassModel> getClassListBySchoolId(int schoolId) {
        List<ContactClassModel> list = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            list = new ArrayList<ContactClassModel>();
            // The school id is appended as a number straight into the SQL text.
            String sql = "select * from contact_class_table where " + ContactClassModel.COLUMN_NAME[ContactClassModel.SCHOOL_ID] + " =" + schoolId;
            Log.e("ContanctClassDao", "sql=======" + sql);
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactClassModel contactClassModel = createContactClassModel(cursor);
                    list.add(contactClassModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            closeDb(cursor);
        }
        return list;
    }

    public List<ContactClassModel> getClassListInSendNotify(int schoolId) {
        List<ContactClassModel> list = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            list = new ArrayList<ContactClassModel>();
            // Adds a filter that keeps only rows whose class type column equals 6, on top of the
            // school filter.
            cursor = query("select * from contact_class_table where " + ContactClassModel.COLUMN_NAME[ContactClassModel.SCHOOL_ID] + " =" + schoolId + " and " + ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_TYPE] + " = 6");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactClassModel contactClassModel = createContactClassModel(cursor);
                    list.add(contactClassModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            closeDb(cursor);
        }
        return list;
    }

    public List<ContactClassModel> getClassListBySchoolIdByPage(int schoolId, int offset, int itemCount) {
        List<ContactClassModel> list = null;
        Cursor cursor = null;
        try {
            openReadableDB();
            list = new ArrayList<ContactClassModel>();
            // SQLite reads limit a , b as offset a then count b: offset 20 and itemCount 10 yields
            // the 21st to 30th matching rows. There is no order by, so page boundaries rest on the
            // order the query returns rows.
            cursor = query("select * from contact_class_table where " + ContactClassModel.COLUMN_NAME[ContactClassModel.SCHOOL_ID] + " =" + schoolId + " limit " + offset + " , " + itemCount);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactClassModel contactClassModel = createContactClassModel(cursor);
                    list.add(contactClassModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            closeDb(cursor);
        }
        return list;
    }

    public ContactClassModel getClassById(int classId, int schoolId) {
        Cursor cursor = null;
        ContactClassModel contactClassModel = null;
        try {
            openReadableDB();
            cursor = query("select * from contact_class_table where " + ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_ID] + " =" + classId + " and " + ContactClassModel.COLUMN_NAME[ContactClassModel.SCHOOL_ID] + " =" + schoolId);
            if (cursor != null) {
                // If several rows match, the loop keeps the last one read; no match leaves the
                // result null.
                while (cursor.moveToNext()) {
                    contactClassModel = createContactClassModel(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Discards any row read before the failure.
            contactClassModel = null;
        } finally {
            closeDb(cursor);
        }
        return contactClassModel;
    }

    public ContactClassModel getClassByClassId(int classId) {
        Cursor cursor = null;
        ContactClassModel contactClassModel = null;
        try {
            openReadableDB();
            // Matches classId across every school, unlike getClassById; with several schools
            // holding the id, the last row read wins.
            cursor = query("select * from contact_class_table where " + ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_ID] + " =" + classId);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    contactClassModel = createContactClassModel(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            contactClassModel = null;
        } finally {
            closeDb(cursor);
        }
        return contactClassModel;
    }

    /**
     * Reads columns by name; if a read throws, the fields set so far stay and the partly filled
     * model is still returned.
     */
    private ContactClassModel createContactClassModel(Cursor cursor) {
        ContactClassModel model = new ContactClassModel();
        try {
            model.setClassId(cursor.getInt(cursor.getColumnIndex(ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_ID])));
            model.setClassName(cursor.getString(cursor.getColumnIndex(ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_NAME])));
            model.setServerAnchor(cursor.getInt(cursor.getColumnIndex(ContactClassModel.COLUMN_NAME[ContactClassModel.SERVER_ANCHOR])));
            model.setPrivileges(cursor.getInt(cursor.getColumnIndex(ContactClassModel.COLUMN_NAME[ContactClassModel.PRIVILEGES])));
            model.setSchoolId(cursor.getInt(cursor.getColumnIndex(ContactClassModel.COLUMN_NAME[ContactClassModel.SCHOOL_ID])));
            model.setClassType(cursor.getInt(cursor.getColumnIndex(ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_TYPE])));
            model.setSortLetters(cursor.getString(cursor.getColumnIndex(ContactClassModel.COLUMN_NAME[ContactClassModel.SORT_LETTERS])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 说明：通过classId与schoolId 判断是否在表中有该联系人班级
     *
     * @param model
     */
    public boolean isHasClassModelInTable(ContactClassModel model) {
        boolean isHas = false;
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query(buildQuerySqlByModel(model));
            // checkCursorAvaible already requires a positive count, so moveToFirst then confirms
            // the first matching row exists.
            if (checkCursorAvaible(cursor)) {
                isHas = cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return isHas;
    }

    /**
     * 说明：通过classId与schoolId 判断是否在表中有该联系人班级
     *
     * @param classId
     */
    public boolean isHasClassIdInTable(int classId) {
        boolean isHas = false;
        Cursor cursor = null;
        try {
            openReadableDB();
            // Scoped to the school id MyUserUtil reports at call time, the same id deleteClassById
            // uses.
            cursor = query(buildQuerySqlByClassId(classId));
            if (checkCursorAvaible(cursor)) {
                isHas = cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return isHas;
    }

    /**
     * 说明：只通过classId 判断是否在表中有该联系人班级
     *
     * @param id
     */
    public boolean isHasClassInTable(int id) {
        boolean isHas = false;
        Cursor cursor = null;
        try {
            openReadableDB();
            // Matches classId in any school, unlike the two checks above.
            cursor = query(buildQuerySqlById(id));
            if (checkCursorAvaible(cursor)) {
                isHas = cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return isHas;
    }

    /**
     * 说明：根据模型创建获取单个班级的sql语句
     *
     * @param model
     */
    private String buildQuerySqlByModel(ContactClassModel model) {
        // Key values are appended as numbers into the SQL text, matching on the model's own
        // classId and schoolId.
        StringBuilder buffer = new StringBuilder("select * from ")
                .append("contact_class_table")
                .append(" where ")
                .append(ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_ID])//classId
                .append(" = ")
                .append(model.getClassId())
                .append(" and ")
                .append(ContactClassModel.COLUMN_NAME[ContactClassModel.SCHOOL_ID])//schoolId
                .append(" = ")
                .append(model.getSchoolId());
        return buffer.toString();
    }

    /**
     * 说明：根据classId与当前联系人学校创建获取单个班级的sql语句
     *
     * @param classId
     */
    private String buildQuerySqlByClassId(int classId) {
        // The school id is read from MyUserUtil each time the SQL is built, so results follow
        // whichever contact school is current.
        StringBuilder buffer = new StringBuilder("select * from ")
                .append("contact_class_table")
                .append(" where ")
                .append(ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_ID])//classId
                .append(" = ")
                .append(classId)
                .append(" and ")
                .append(ContactClassModel.COLUMN_NAME[ContactClassModel.SCHOOL_ID])//schoolId
                .append(" = ")
                .append(MyUserUtil.getContactSchoolId());
        return buffer.toString();
    }

    /**
     * 说明：根据classId创建获取班级的sql语句
     *
     * @param id
     */
    private String buildQuerySqlById(int id) {
        StringBuilder buffer = new StringBuilder("select * from ")
                .append("contact_class_table")
                .append(" where ")
                .append(ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_ID])//classId
                .append(" = ")
                .append(id);
        return buffer.toString();
    }

    /**
     * 说明：检测Cursor是否有效
     *
     * @param cursor
     */
    private boolean checkCursorAvaible(Cursor cursor) {
        // Requires a non-null cursor that holds at least one row and is still open.
        return cursor != null && cursor.getCount() > 0 && !cursor.isClosed();
    }

    /**
     * Rewrites name, anchor, privileges and type of the row keyed by classId and schoolId; sort
     * letters and the key columns stay as stored. A model that matches no row updates nothing and
     * inserts nothing.
     */
    public void updateClassInfo(ContactClassModel model) {
        if (model == null) {
            return;
        }
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_NAME], model.getClassName());
            values.put(ContactClassModel.COLUMN_NAME[ContactClassModel.SERVER_ANCHOR], model.getServerAnchor());
            values.put(ContactClassModel.COLUMN_NAME[ContactClassModel.PRIVILEGES], model.getPrivileges());
            values.put(ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_TYPE], model.getClassType());
            // Key values are bound as strings through the ? placeholders, classId first, then
            // schoolId.
            update("contact_class_table", values, ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_ID] + "= ? and " + ContactClassModel.COLUMN_NAME[ContactClassModel.SCHOOL_ID] + "= ?",
                    new String[]{String.valueOf(model.getClassId()), String.valueOf(model.getSchoolId())});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same four-column update, keyed by the protocol item's classId and the schoolId argument.
     */
    public void updateClassInfoByClass(HfProtocol.GetClassListV2Res.Class model, int schoolId) {
        if (model == null) {
            return;
        }
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_NAME], model.getClassName());
            values.put(ContactClassModel.COLUMN_NAME[ContactClassModel.SERVER_ANCHOR], model.getServerAnchor());
            values.put(ContactClassModel.COLUMN_NAME[ContactClassModel.PRIVILEGES], model.getPrivileges());
            values.put(ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_TYPE], model.getClassType());
            update("contact_class_table", values, ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_ID] + "= ? and " + ContactClassModel.COLUMN_NAME[ContactClassModel.SCHOOL_ID] + "= ?",
                    new String[]{String.valueOf(model.getClassId()), String.valueOf(schoolId)});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same four-column update for a push item, keyed by its classId and the schoolId argument.
     */
    public void updateClassInfoByClassNotify(HfProtocol.NotifyClassListV2Data.Class model, int schoolId) {
        if (model == null) {
            return;
        }
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_NAME], model.getClassName());
            values.put(ContactClassModel.COLUMN_NAME[ContactClassModel.SERVER_ANCHOR], model.getServerAnchor());
            values.put(ContactClassModel.COLUMN_NAME[ContactClassModel.PRIVILEGES], model.getPrivileges());
            values.put(ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_TYPE], model.getClassType());
            update("contact_class_table", values, ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_ID] + "= ? and " + ContactClassModel.COLUMN_NAME[ContactClassModel.SCHOOL_ID] + "= ?",
                    new String[]{String.valueOf(model.getClassId()), String.valueOf(schoolId)});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 说明：注释：通过classId删除当前联系人学校下的班级
     *
     * @param classId
     * @return true 成功
     */
    public boolean deleteClassById(int classId) {
        boolean result = false;
        try {
            openWritableDB();
            // Deletes only within the current contact school from MyUserUtil, so the same classId
            // under another school stays. The result is whatever delete reports, or false once an
            // exception is caught.
            result = delete("contact_class_table", ContactClassModel.COLUMN_NAME[ContactClassModel.CLASS_ID] + " = ? and " + ContactClassModel.COLUMN_NAME[ContactClassModel.SCHOOL_ID] + " = ?", new String[]{
                    classId + "",
                    MyUserUtil.getContactSchoolId() + ""
            });
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public boolean deleteAllClass() {
        boolean result = false;
        try {
            openWritableDB();
            // No where clause and no arguments, so the delete is not limited to any school or
            // class.
            result = delete("contact_class_table", null, null);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    String getTableName() {
        // Matches the table literal written into every query above; changing one without the
        // others would split reads and writes across tables.
        return "contact_class_table";
    }
}
