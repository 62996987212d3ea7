/*
 * Keeps a local table of school classes, where each row is identified by a class id together with
 * a school id. There are two sync paths. One takes a protocol class list in which action 3 means
 * remove; the other takes a local model list. Both check whether a row exists first, then update
 * or insert it. Each read builds an SQL string, runs it through the base query, maps every row
 * with createSchoolClassModel and closes the cursor in finally. Exceptions are caught and printed,
 * so callers get false, null or 0 instead of an exception.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.dao.model.SchoolClassModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：班级表的dao
 */
public class SchoolClassDao extends AppBaseAbstractDao {

    /**
     * Only passes the context to the base DAO; no table setup is done here.
     */
    public SchoolClassDao(Context context) {
        super(context);

    }

    /**
     * 功能描述：表名
     *
     * @return String 表名
     */
    @Override
    String getTableName() {
        // Every SQL string, insert, update and delete in this class takes its table name from
        // here.
        return "school_class_table";
    }

    /**
     * 功能描述：将协议返回的班级列表同步到表中（action为3时删除，已存在则更新，否则新增）
     *
     * @param classList 协议返回的班级列表
     * @param schoolId  学校id
     */
    public void addClassListByGetSchoolClass(List<HfProtocol.GetSchoolClassesRes.Class> classList, int schoolId) {
        // A null or empty list does nothing, and the database is not opened.
        if (classList != null && classList.size() > 0) {
            try {
                // Opened once before the loop, although each helper called inside the loop also
                // opens the database itself.
                openWritableDB();
                for (HfProtocol.GetSchoolClassesRes.Class model : classList) {
                    Log.e("SchoolClassDao", "model.getAction()===" + model.getAction() + "model.getClassName()===" + model.getClassName());
                    // Existence is checked per pair of class id and school id, so the same class
                    // id under another school counts as absent. Example: a row (class 7, school 1)
                    // exists and class 7 arrives with schoolId 2, so it takes the insert branch.
                    if (isHasClassIdInTable(model.getClassId(), schoolId)) {
                        // Action 3 on a stored row deletes it; any other action overwrites its
                        // name and item anchor.
                        if (model.getAction() == 3) {
                            deleteClassById(model.getClassId(), schoolId);
                        } else {
                            Log.e("ContactClassDao", "update-model.getClassName()===" + model.getClassName() + "model.getItemAnchor()===" + model.getItemAnchor());
                            updateClassInfoByClass(model, schoolId);
                        }

                    } else {
                        // An action-3 entry for a row that is not stored is skipped, so a removal
                        // never creates a row.
                        if (model.getAction() != 3) {
                            addSchoolClassModelByClass(model, schoolId);

                        }
                    }
                }
            } catch (Exception e) {
                // An exception escaping any entry ends the loop here, and the remaining entries in
                // the list are not processed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Syncs local models using each model's own class id and school id. A matching row is updated,
     * otherwise the model is inserted; this path has no delete action.
     */
    public void addClass2Dao(List<SchoolClassModel> classModelList) {

        if (classModelList != null && classModelList.size() > 0) {
            try {
                openWritableDB();
                for (SchoolClassModel model : classModelList) {
                    // Matches on class id and school id, the same key that updateClassInfo uses in
                    // its where clause, so the update reaches the row just found.
                    if (isHasClassModelInTable(model)) {
                        updateClassInfo(model);
                    } else {
                        addSchoolClassModel(model);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 功能描述：向表中增加班级
     *
     * @param schoolClassModel 班级model
     */
    public void addSchoolClassModel(SchoolClassModel schoolClassModel) {
        // A null model is ignored without any message.
        if (schoolClassModel == null) {
            return;
        }

        try {
            openWritableDB();
            // Copies only the four persisted fields into a fresh model, and that copy is what goes
            // to buildContentValues.
            SchoolClassModel temp = new SchoolClassModel();
            temp.setClassId(schoolClassModel.getClassId());
            temp.setClassName(schoolClassModel.getClassName());
            temp.setItemAnchor(schoolClassModel.getItemAnchor());
            temp.setSchoolId(schoolClassModel.getSchoolId());

            // The insert result is not checked, so the caller does not learn whether the row was
            // written.
            insert(getTableName(), null, buildContentValues(temp));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能描述：向表中增加班级
     *
     * @param schoolClassModel 协议返回的班级
     * @param schoolId         学校id
     */
    public void addSchoolClassModelByClass(HfProtocol.GetSchoolClassesRes.Class schoolClassModel, int schoolId) {
        // Works like addSchoolClassModel, but the school id comes from the argument and not from
        // the protocol object.
        if (schoolClassModel == null) {
            return;
        }
        try {
            openWritableDB();
            SchoolClassModel temp = new SchoolClassModel();
            temp.setClassId(schoolClassModel.getClassId());
            temp.setClassName(schoolClassModel.getClassName());
            temp.setItemAnchor(schoolClassModel.getItemAnchor());
            temp.setSchoolId(schoolId);

            insert(getTableName(), null, buildContentValues(temp));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the largest item anchor stored for one school, or 0 when the school has no rows or
     * the query fails. Example: anchors 3, 9 and 5 for school 2 are sorted descending, limit 0, 1
     * keeps the row with 9, and 9 is returned.
     */
    public int getMaxItemAnchor(int schoolId) {
        String sql1 = "select * from " + getTableName() + " where " + SchoolClassModel.COLUMN_NAME[SchoolClassModel.SCHOOL_ID] + " =" + schoolId + " " + "order by " + SchoolClassModel.COLUMN_NAME[SchoolClassModel.ITEM_ANCHOR] + " desc limit 0 , 1";
        Cursor cursor = null;
        int index = 0;
        try {
            openReadableDB();
            cursor = query(sql1);
            if (cursor != null) {
                // The limit allows at most one row, so index is assigned once at most.
                while (cursor.moveToNext()) {
                    index = cursor.getInt(cursor.getColumnIndex(SchoolClassModel.COLUMN_NAME[SchoolClassModel.ITEM_ANCHOR]));
                }
            }
            // The finally block closes the cursor before this value reaches the caller.
            return index;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return 0;
    }

    /**
     * 功能描述：获取ContentValues类型的数据
     *
     * @param schoolClassModel 班级表的model
     * @return ContentValues 内容值
     */
    private ContentValues buildContentValues(SchoolClassModel schoolClassModel) {
        // The keys are the same COLUMN_NAME entries that createSchoolClassModel reads back, which
        // keeps writes and reads in step.
        ContentValues values = new ContentValues();

        values.put(SchoolClassModel.COLUMN_NAME[SchoolClassModel.CLASS_ID], schoolClassModel.getClassId());
        values.put(SchoolClassModel.COLUMN_NAME[SchoolClassModel.CLASS_NAME], schoolClassModel.getClassName());
        values.put(SchoolClassModel.COLUMN_NAME[SchoolClassModel.ITEM_ANCHOR], schoolClassModel.getItemAnchor());
        values.put(SchoolClassModel.COLUMN_NAME[SchoolClassModel.SCHOOL_ID], schoolClassModel.getSchoolId());
        return values;
    }

    /**
     * 功能描述：从表中获取所有班级列表
     *
     * @return List<SchoolClassModel> 班级列表
     */
    public List<SchoolClassModel> getClassList() {
        Cursor cursor = null;
        String sql = "select * from " + getTableName();
        List<SchoolClassModel> classList = null;
        try {
            openReadableDB();
            // The list is created once the database is open, so an empty table gives an empty
            // list, while an exception gives null.
            classList = new ArrayList<SchoolClassModel>();
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    classList.add(createSchoolClassModel(cursor));
                }
            }
            return classList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }

        // Reached only after an exception, so callers must handle both null and an empty list.
        return null;
    }

    /**
     * 功能描述：根据schoolId获取该校的班级
     *
     * @param schoolId 学校id
     * @return List<SchoolClassModel> 班级列表
     */
    public List<SchoolClassModel> getClassListBySchoolId(int schoolId) {
        Cursor cursor = null;
        // The numeric schoolId is concatenated directly into the where clause.
        String sql = "select * from " + getTableName() + " where " + SchoolClassModel.COLUMN_NAME[SchoolClassModel.SCHOOL_ID] + " =" + schoolId;
        List<SchoolClassModel> classList = null;
        try {
            openReadableDB();
            classList = new ArrayList<SchoolClassModel>();
            // Logs the full SQL text on every call.
            Log.e("ContanctClassDao", "sql=======" + sql);
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    classList.add(createSchoolClassModel(cursor));
                }
            }
            return classList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return null;
    }

    /**
     * 功能描述：根据schoolId分页获取该校的班级
     *
     * @param schoolId 学校id
     * @param start    起始位置
     * @param count    条数
     * @return List<SchoolClassModel> 班级列表
     */
    public List<SchoolClassModel> getClassListBySchoolIdByPage(int schoolId, int start, int count) {
        Cursor cursor = null;
        // SQLite reads limit a, b as offset a and row count b. Example: start 20 and count 10
        // return the 21st to 30th rows of that school. There is no order by, so which rows fall on
        // a page follows SQLite's returned order.
        String sql = "select * from " + getTableName() + " where " + SchoolClassModel.COLUMN_NAME[SchoolClassModel.SCHOOL_ID] + " =" + schoolId + " limit " + start + " , " + count;
        List<SchoolClassModel> classList = null;
        try {
            openReadableDB();
            classList = new ArrayList<SchoolClassModel>();

            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    classList.add(createSchoolClassModel(cursor));
                }
            }
            return classList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return null;
    }

    /**
     * Returns null both when no row matches and when the query fails.
     */
    public SchoolClassModel getClassById(int classId, int schoolId) {
        Cursor cursor = null;
        String sql = "select * from " + getTableName() + " where " + SchoolClassModel.COLUMN_NAME[SchoolClassModel.CLASS_ID] + " =" + classId + " and " + SchoolClassModel.COLUMN_NAME[SchoolClassModel.SCHOOL_ID] + " =" + schoolId;
        SchoolClassModel classModel = null;
        try {
            openReadableDB();
            cursor = query(sql);
            if (cursor != null) {
                // If several rows match, the last one read is the one returned.
                while (cursor.moveToNext()) {
                    classModel = createSchoolClassModel(cursor);
                }
            }
            return classModel;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return null;
    }

    /**
     * Matches on class id alone across all schools. When the same id is stored under several
     * schools, the last row read is returned.
     */
    public SchoolClassModel getClassByClassId(int classId) {
        Cursor cursor = null;
        String sql = "select * from " + getTableName() + " where " + SchoolClassModel.COLUMN_NAME[SchoolClassModel.CLASS_ID] + " =" + classId;
        SchoolClassModel classModel = null;
        try {
            openReadableDB();
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    classModel = createSchoolClassModel(cursor);
                }
            }
            return classModel;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return null;
    }

    /**
     * 功能描述：将游标的内容转化为model
     *
     * @param cursor 游标
     * @return SchoolClassModel 对象
     */
    private SchoolClassModel createSchoolClassModel(Cursor cursor) {
        // All four reads share one try. If a column read throws, the fields after it keep the
        // model's defaults, and the model is still returned.
        SchoolClassModel model = new SchoolClassModel();
        try {
            model.setClassId(cursor.getInt(cursor.getColumnIndex(SchoolClassModel.COLUMN_NAME[SchoolClassModel.CLASS_ID])));
            model.setClassName(cursor.getString(cursor.getColumnIndex(SchoolClassModel.COLUMN_NAME[SchoolClassModel.CLASS_NAME])));
            model.setItemAnchor(cursor.getInt(cursor.getColumnIndex(SchoolClassModel.COLUMN_NAME[SchoolClassModel.ITEM_ANCHOR])));
            model.setSchoolId(cursor.getInt(cursor.getColumnIndex(SchoolClassModel.COLUMN_NAME[SchoolClassModel.SCHOOL_ID])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 判断表中是否包含该班级对象
     *
     * @param model 要判断的班级对象
     * @return boolean 是否包含该班级
     */
    public boolean isHasClassModelInTable(SchoolClassModel model) {
        // Only the model's class id and school id are compared; a different name or anchor still
        // counts as present.
        Cursor cursor = null;
        boolean isHas = false;
        try {
            openReadableDB();
            cursor = query(buildQuerySqlByModel(model));
            // Returns false for a null, empty or closed cursor before moveToFirst is tried.
            if (checkCursorAvaible(cursor)) {
                if (cursor.moveToFirst()) {
                    isHas = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        // Also false when the query throws, so an error reads as absent and sends the sync callers
        // to their insert branch.
        return isHas;
    }

    /**
     * 判断表中是否包含该班级对象
     *
     * @param classId  要判断的班级id
     * @param schoolId 学校id
     * @return boolean 是否包含该班级
     */
    public boolean isHasClassIdInTable(int classId, int schoolId) {
        Cursor cursor = null;
        boolean isHas = false;
        try {
            openReadableDB();
            cursor = query(buildQuerySqlByClassId(classId, schoolId));
            if (checkCursorAvaible(cursor)) {
                if (cursor.moveToFirst()) {
                    isHas = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return isHas;
    }

    /**
     * Looks up the class id in any school, unlike isHasClassIdInTable.
     */
    public boolean isHasClassInTable(int classId) {
        Cursor cursor = null;
        boolean isHas = false;
        try {
            openReadableDB();
            cursor = query(buildQuerySqlById(classId));
            if (checkCursorAvaible(cursor)) {
                if (cursor.moveToFirst()) {
                    isHas = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return isHas;
    }

    /**
     * 生成查询model的sql
     *
     * @param model 班级对象
     * @return 查询sql
     */
    private String buildQuerySqlByModel(SchoolClassModel model) {
        // Uses the same where clause as buildQuerySqlByClassId, with both values taken from the
        // model.
        return "select * from " + getTableName() + " where " + SchoolClassModel.COLUMN_NAME[SchoolClassModel.CLASS_ID] + " = " + model.getClassId() + " and " + SchoolClassModel.COLUMN_NAME[SchoolClassModel.SCHOOL_ID] + " = " + model.getSchoolId();
    }

    /**
     * 生成按班级id和学校id查询的sql
     *
     * @param classId  班级id
     * @param schoolId 学校id
     * @return 查询sql
     */
    private String buildQuerySqlByClassId(int classId, int schoolId) {
        return "select * from " + getTableName() + " where " + SchoolClassModel.COLUMN_NAME[SchoolClassModel.CLASS_ID] + " = " + classId + " and " + SchoolClassModel.COLUMN_NAME[SchoolClassModel.SCHOOL_ID] + " = " + schoolId;
    }

    private String buildQuerySqlById(int classId) {
        return "select * from " + getTableName() + " where " + SchoolClassModel.COLUMN_NAME[SchoolClassModel.CLASS_ID] + " = " + classId;
    }

    /**
     * 检测游标是否可用
     *
     * @param cursor 游标
     * @return boolean
     */
    private boolean checkCursorAvaible(Cursor cursor) {
        // Any one of the three conditions makes the cursor unusable for the existence checks.
        if (cursor == null || cursor.getCount() <= 0 || cursor.isClosed()) {
            return false;
        }
        return true;
    }

    /**
     * 功能描述：更新班级名称等信息（按班级id和学校id匹配）
     *
     * @param schoolClassModel 班级表的model
     */
    public void updateClassInfo(SchoolClassModel schoolClassModel) {
        // Only the name and item anchor are written; class id and school id act as the match key
        // and stay unchanged.
        if (schoolClassModel == null) {
            return;
        }

        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(SchoolClassModel.COLUMN_NAME[SchoolClassModel.CLASS_NAME], schoolClassModel.getClassName());
            values.put(SchoolClassModel.COLUMN_NAME[SchoolClassModel.ITEM_ANCHOR], schoolClassModel.getItemAnchor());

            // The two ? placeholders are bound in order, class id first and then school id, both
            // passed as strings.
            update(getTableName(), values, SchoolClassModel.COLUMN_NAME[SchoolClassModel.CLASS_ID] + "= ? and " + SchoolClassModel.COLUMN_NAME[SchoolClassModel.SCHOOL_ID] + "= ?",
                    new String[]{String.valueOf(schoolClassModel.getClassId()), String.valueOf(schoolClassModel.getSchoolId())});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Protocol version of updateClassInfo: same columns and same where clause, with the school id
     * taken from the argument.
     */
    public void updateClassInfoByClass(HfProtocol.GetSchoolClassesRes.Class schoolClassModel, int schoolId) {
        if (schoolClassModel == null) {
            return;
        }

        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(SchoolClassModel.COLUMN_NAME[SchoolClassModel.CLASS_NAME], schoolClassModel.getClassName());
            values.put(SchoolClassModel.COLUMN_NAME[SchoolClassModel.ITEM_ANCHOR], schoolClassModel.getItemAnchor());
            update(getTableName(), values, SchoolClassModel.COLUMN_NAME[SchoolClassModel.CLASS_ID] + "= ? and " + SchoolClassModel.COLUMN_NAME[SchoolClassModel.SCHOOL_ID] + "= ?",
                    new String[]{String.valueOf(schoolClassModel.getClassId()), String.valueOf(schoolId)});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 功能描述：删除表中的某个班级
     *
     * @param id       班级对应的id
     * @param schoolId 学校id
     * @return 是否删除成功
     */
    public boolean deleteClassById(int id, int schoolId) {
        // Removes only the row that matches both ids. The result is whatever the base delete
        // reports, or false if an exception occurs.
        boolean result = false;
        try {
            openWritableDB();
            result = delete(getTableName(), SchoolClassModel.COLUMN_NAME[SchoolClassModel.CLASS_ID] + " = ? and " + SchoolClassModel.COLUMN_NAME[SchoolClassModel.SCHOOL_ID] + " = ?",
                    new String[]{id + "", schoolId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 功能描述：删除表中的所有的班级
     *
     * @return 是否删除成功
     */
    public boolean deleteAllClass() {
        boolean result = false;
        try {
            openWritableDB();
            // A null where clause and null args remove every row for every school.
            result = delete(getTableName(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
