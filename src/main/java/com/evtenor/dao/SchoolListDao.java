/*
 * Stores and reads school rows in school_list_table through the database helpers inherited from
 * AbstractDao. The add methods each take one source of schools (a sign-in, sign-up or
 * own-school-list response, or existing models). Each copies id, icon and name into a fresh
 * SchoolListModel and inserts one row per school through buildContentValues. The two read methods
 * open the database for reading, map cursor rows back with createSchoolListModel and release the
 * cursor with closeDb. Every public method catches its own exceptions and only logs them, so a
 * caller sees null, false or a partly written table instead.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.dao.model.SchoolListModel;

import java.util.ArrayList;
import java.util.List;

public class SchoolListDao extends AbstractDao {
    /**
     * Shared by every query and insert here, and handed to the base class through getTableName.
     */
    private static final String TABLE_NAME = "school_list_table";

    public SchoolListDao(Context context) {
        super(context);
    }

    /**
     * 添加数据
     */
    public void addSchoolListBySignin(List<HfProtocol.SigninRes.School> schoolLists) {
        try {
            // A null or empty list returns without opening the database; otherwise the loop stops
            // at the first failing insert and the exception is only printed.
            if (schoolLists != null && schoolLists.size() > 0) {
                openWritableDB();
                for (HfProtocol.SigninRes.School schoolList : schoolLists) {
                    SchoolListModel schoolListModel = new SchoolListModel();
                    schoolListModel.setSchoolId(schoolList.getSchoolId());
                    schoolListModel.setSchoolIcon(schoolList.getSchoolIcon());
                    schoolListModel.setSchoolName(schoolList.getSchoolName());
                    // Only id, icon and name were set, so the sort letters column gets whatever a
                    // freshly built model holds.
                    insert(TABLE_NAME, null, buildContentValues(schoolListModel));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addSchool2Dao(List<SchoolListModel> schoolLists) {
        try {
            if (schoolLists != null && schoolLists.size() > 0) {
                openWritableDB();
                for (SchoolListModel schoolList : schoolLists) {
                    // Copying into a new model instead of inserting the given one means any sort
                    // letters on the input models are not stored.
                    SchoolListModel schoolListModel = new SchoolListModel();
                    schoolListModel.setSchoolId(schoolList.getSchoolId());
                    schoolListModel.setSchoolIcon(schoolList.getSchoolIcon());
                    schoolListModel.setSchoolName(schoolList.getSchoolName());
                    insert(TABLE_NAME, null, buildContentValues(schoolListModel));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the sign-in variant, fed from the own-school-list response.
     */
    public void addSchoolListByGetOwn(List<HfProtocol.GetOwnSchoolListRes.School> schoolLists) {
        try {
            if (schoolLists != null && schoolLists.size() > 0) {
                openWritableDB();
                for (HfProtocol.GetOwnSchoolListRes.School schoolList : schoolLists) {
                    SchoolListModel schoolListModel = new SchoolListModel();
                    schoolListModel.setSchoolId(schoolList.getSchoolId());
                    schoolListModel.setSchoolIcon(schoolList.getSchoolIcon());
                    schoolListModel.setSchoolName(schoolList.getSchoolName());
                    insert(TABLE_NAME, null, buildContentValues(schoolListModel));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the sign-in variant, fed from the sign-up response.
     */
    public void addSchoolListBySignup(List<HfProtocol.SignupRes.School> schoolLists) {
        try {
            if (schoolLists != null && schoolLists.size() > 0) {
                openWritableDB();
                for (HfProtocol.SignupRes.School schoolList : schoolLists) {
                    SchoolListModel schoolListModel = new SchoolListModel();
                    schoolListModel.setSchoolId(schoolList.getSchoolId());
                    schoolListModel.setSchoolIcon(schoolList.getSchoolIcon());
                    schoolListModel.setSchoolName(schoolList.getSchoolName());
                    insert(TABLE_NAME, null, buildContentValues(schoolListModel));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps four model fields to column names by indexing COLUMN_NAME with the model's constants;
     * these keys must match the ones createSchoolListModel reads back.
     */
    private ContentValues buildContentValues(SchoolListModel schoolModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SchoolListModel.COLUMN_NAME[SchoolListModel.SCHOOL_ID], schoolModel.getSchoolId());
        contentValues.put(SchoolListModel.COLUMN_NAME[SchoolListModel.SCHOOL_ICON], schoolModel.getSchoolIcon());
        contentValues.put(SchoolListModel.COLUMN_NAME[SchoolListModel.SCHOOL_NAME], schoolModel.getSchoolName());
        contentValues.put(SchoolListModel.COLUMN_NAME[SchoolListModel.SORT_LETTERS], schoolModel.getSortLetters());
        return contentValues;
    }

    /**
     * 查询数据
     */
    public List<SchoolListModel> getSchoolList() {
        Cursor c = null;
        try {
            openReadableDB();
            List<SchoolListModel> list = new ArrayList<>();
            // No ORDER BY, so rows come back in whatever order the database returns them.
            c = query("select * from " + TABLE_NAME);
            if (c != null) {
                while (c.moveToNext()) {
                    SchoolListModel schoolListModel = createSchoolListModel(c);
                    // Inserting at index 0 reverses the cursor order: rows A, B, C give the list
                    // [C, B, A].
                    list.add(0, schoolListModel);
                }
            }
            // An empty table yields an empty list; null is returned only when an exception was
            // caught.
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(c);
        }
        return null;
    }

    /**
     * 查询数据  通过学校id
     */
    public SchoolListModel getSchoolListById(int id) {
        Cursor c = null;
        try {
            openReadableDB();
            // The int id is concatenated straight into the SQL, so id 7 gives a where clause
            // ending in "=7".
            c = query("select * from " + TABLE_NAME + " where " + SchoolListModel.COLUMN_NAME[SchoolListModel.SCHOOL_ID] + " =" + id);
            SchoolListModel schoolListModel = null;
            if (c != null) {
                // If several rows share the id, the last one read wins; with no match the method
                // returns null.
                while (c.moveToNext()) {
                    schoolListModel = createSchoolListModel(c);
                }
            }
            return schoolListModel;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb(c);
        }
        return null;
    }

    /**
     * Looks each column up by name, so the table's column order does not matter; if a read throws,
     * the model is still returned with the fields set before the failure.
     */
    private SchoolListModel createSchoolListModel(Cursor c) {
        SchoolListModel schoolListModel = new SchoolListModel();
        int index = 0;
        try {
            index = c.getColumnIndex(SchoolListModel.COLUMN_NAME[SchoolListModel.SCHOOL_ID]);           //学校ID
            schoolListModel.setSchoolId(c.getInt(index));
            index = c.getColumnIndex(SchoolListModel.COLUMN_NAME[SchoolListModel.SCHOOL_ICON]);           //学校Icon
            // The icon is read as an int, the same type the add methods copy from their sources.
            schoolListModel.setSchoolIcon(c.getInt(index));
            index = c.getColumnIndex(SchoolListModel.COLUMN_NAME[SchoolListModel.SCHOOL_NAME]);           //学校名称
            schoolListModel.setSchoolName(c.getString(index));
            index = c.getColumnIndex(SchoolListModel.COLUMN_NAME[SchoolListModel.SORT_LETTERS]);
            schoolListModel.setSortLetters(c.getString(index));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return schoolListModel;
    }

    public boolean deleteAllSchool() {
        boolean result = false;
        try {
            openWritableDB();
            // A null where clause deletes every row; on an exception the method returns false.
            result = delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    String getTableName() {
        return TABLE_NAME;
    }
}
