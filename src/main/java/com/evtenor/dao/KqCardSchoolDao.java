/*
 * Stores the schools attached to attendance cards in the table kq_card_school_table, using the
 * base DAO's open, query, insert, update and delete helpers. Protocol school entries or school
 * models are turned into ContentValues by one builder and inserted. addSchool2Dao instead looks up
 * each id with isInCardTable and then deletes, updates or inserts according to the model's action
 * code. Reads rebuild models from cursor rows by column name, and getMaxAnchor reports the largest
 * stored anchor. Every method that touches the table opens the database first, and caught
 * exceptions are printed, so callers get false, null, 0 or nothing instead of an exception.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.dao.model.KqCardSchoolModel;

import java.util.ArrayList;
import java.util.List;

public class KqCardSchoolDao extends AbstractDao {

    public KqCardSchoolDao(Context context) {
        super(context);
    }

    /**
     * Inserts every entry of a protocol school list without checking for ids already in the table.
     * A null or empty list does nothing, and the loop ends at the first exception, skipping the
     * remaining entries.
     */
    public void addSchoolListByKqCardList(List<HfProtocol.GetKqCardListRes.School> schoolList) {
        if (schoolList != null && schoolList.size() > 0) {
            try {
                openWritableDB();
                KqCardSchoolModel schoolModel = null;
                ContentValues values = null;
                for (HfProtocol.GetKqCardListRes.School school : schoolList) {
                    schoolModel = new KqCardSchoolModel();
                    schoolModel.setSchoolId(school.getSchoolId());
                    schoolModel.setSchoolIcon(school.getSchoolIcon());
                    schoolModel.setSchoolName(school.getSchoolName());
                    schoolModel.setAnchor(school.getAnchor());

                    values = buildContentValues(schoolModel);
                    insert("kq_card_school_table", null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    String getTableName() {
        // The same table name that the SQL in this class writes out literally.
        return "kq_card_school_table";
    }

    /**
     * Merges school models into the table by school id. If the id exists, action 3 deletes the row
     * and any other action overwrites it through updateKqCardSchool. If the id is absent, action 3
     * is ignored and any other action inserts a row. For example, a model with id 7 and action 3,
     * when no row has id 7, changes nothing.
     */
    public void addSchool2Dao(List<KqCardSchoolModel> schoolModels) {
        if (schoolModels != null && schoolModels.size() > 0) {
            try {
                openWritableDB();

                KqCardSchoolModel temp = null;
                ContentValues values = null;
                for (KqCardSchoolModel model : schoolModels) {
                    // Only the four stored columns are copied, so the action code never reaches
                    // the table.
                    temp = new KqCardSchoolModel();
                    temp.setSchoolId(model.getSchoolId());
                    temp.setSchoolIcon(model.getSchoolIcon());
                    temp.setSchoolName(model.getSchoolName());
                    temp.setAnchor(model.getAnchor());
                    values = buildContentValues(temp);
                    if (isInCardTable(temp.getSchoolId())) {
                        if (model.getAction() == 3) {// 删除
                            deleteKqCardSchoolById(model.getSchoolId());
                        } else {
                            updateKqCardSchool(model);
                        }
                    } else {
                        // 这一块是收到消息在去删除该班级，但数据库没有该班级
                        if (model.getAction() != 3) {
                            insert("kq_card_school_table", null, values);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when at least one row carries schoolId, and false when there is none or the query
     * throws.
     */
    public boolean isInCardTable(int schoolId) {
        boolean result = false;
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query(buildQuerySql(schoolId));
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * For schoolId 12 this gives "select * from kq_card_school_table where <id column> = 12". The
     * id is an int, so it is appended directly without quoting.
     */
    private String buildQuerySql(int schoolId) {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append("kq_card_school_table").append(" where ");
        sql.append(KqCardSchoolModel.COLUMN_NAME[KqCardSchoolModel.SCHOOL_ID]).append(" = ").append(schoolId);
        return sql.toString();
    }

    /**
     * Only a non-null, still-open cursor with at least one row counts as usable.
     */
    private boolean checkCursorAvaible(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
            return true;
        }
        return false;
    }


    /**
     * Maps the four model fields to their column names, which are looked up in
     * KqCardSchoolModel.COLUMN_NAME by the model's index constants. Both insert paths use it.
     */
    private ContentValues buildContentValues(KqCardSchoolModel model) {
        ContentValues values = new ContentValues();
        values.put(KqCardSchoolModel.COLUMN_NAME[KqCardSchoolModel.SCHOOL_ID], model.getSchoolId());
        values.put(KqCardSchoolModel.COLUMN_NAME[KqCardSchoolModel.SCHOOL_ICON], model.getSchoolIcon());
        values.put(KqCardSchoolModel.COLUMN_NAME[KqCardSchoolModel.SCHOOL_NAME], model.getSchoolName());
        values.put(KqCardSchoolModel.COLUMN_NAME[KqCardSchoolModel.ANCHOR], model.getAnchor());
        return values;
    }

    /**
     * Each row is added at index 0, so the list comes back in reverse cursor order: rows A, B, C
     * return as C, B, A. An empty table gives an empty list, while an exception gives null.
     * closeDb releases the cursor.
     */
    public List<KqCardSchoolModel> getSchoolList() {
        Cursor cursor = null;
        List<KqCardSchoolModel> schoolList = null;
        try {
            openReadableDB();
            schoolList = new ArrayList<KqCardSchoolModel>();
            cursor = query("select * from kq_card_school_table");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    schoolList.add(0, createKqCardSchoolModel(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return schoolList;
    }

    /**
     * Returns one model, not a list. If several rows match, the last one read wins, and no match
     * gives null.
     */
    public KqCardSchoolModel getSchoolListById(int clsId) {
        Cursor cursor = null;
        KqCardSchoolModel model = null;
        try {
            openReadableDB();
            cursor = query("select * from kq_card_school_table where "
                    + KqCardSchoolModel.COLUMN_NAME[KqCardSchoolModel.SCHOOL_ID] + " =" + clsId);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    model = createKqCardSchoolModel(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
        return model;
    }

    /**
     * Columns are read by name, and icon and anchor are read as ints. If a read throws, the error
     * is printed and a partly filled model is returned.
     */
    private KqCardSchoolModel createKqCardSchoolModel(Cursor cursor) {
        KqCardSchoolModel model = new KqCardSchoolModel();
        try {
            model.setSchoolId(cursor.getInt(cursor.getColumnIndex(KqCardSchoolModel.COLUMN_NAME[KqCardSchoolModel.SCHOOL_ID])));
            model.setSchoolIcon(cursor.getInt(cursor.getColumnIndex(KqCardSchoolModel.COLUMN_NAME[KqCardSchoolModel.SCHOOL_ICON])));
            model.setSchoolName(cursor.getString(cursor.getColumnIndex(KqCardSchoolModel.COLUMN_NAME[KqCardSchoolModel.SCHOOL_NAME])));
            model.setAnchor(cursor.getInt(cursor.getColumnIndex(KqCardSchoolModel.COLUMN_NAME[KqCardSchoolModel.ANCHOR])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Sorts by anchor, largest first, and keeps one row ("limit 0 , 1"), so the result is the
     * largest anchor. An empty table or an error both give 0.
     */
    public int getMaxAnchor() {
        int result = 0;

        Cursor cursor = null;
        try {
            openReadableDB();

            StringBuilder temp = new StringBuilder();
            temp.append("select * from ").append("kq_card_school_table");
            temp.append(" order by ").append(KqCardSchoolModel.COLUMN_NAME[KqCardSchoolModel.ANCHOR]);
            temp.append(" desc limit ").append(0).append(" , ").append(1);
            cursor = query(temp.toString());
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result = cursor.getInt(cursor.getColumnIndex(KqCardSchoolModel.COLUMN_NAME[KqCardSchoolModel.ANCHOR]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            closeDb(cursor);
        }
        return result;
    }

    /**
     * Overwrites the row matching the model's id, with the id bound as a string argument. The id
     * column is written with its existing value, and a null model is ignored.
     */
    public void updateKqCardSchool(KqCardSchoolModel model) {
        if (model == null) {
            return;
        }
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(KqCardSchoolModel.COLUMN_NAME[KqCardSchoolModel.SCHOOL_ID], model.getSchoolId());
            values.put(KqCardSchoolModel.COLUMN_NAME[KqCardSchoolModel.SCHOOL_ICON], model.getSchoolIcon());
            values.put(KqCardSchoolModel.COLUMN_NAME[KqCardSchoolModel.SCHOOL_NAME], model.getSchoolName());
            values.put(KqCardSchoolModel.COLUMN_NAME[KqCardSchoolModel.ANCHOR], model.getAnchor());
            update("kq_card_school_table", values, KqCardSchoolModel.COLUMN_NAME[KqCardSchoolModel.SCHOOL_ID] + "= ?",
                    new String[] {String.valueOf(model.getSchoolId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whatever the base delete returns for this id, or false if it throws.
     */
    public boolean deleteKqCardSchoolById(int schoolId) {
        boolean isSuccess = false;
        try {
            openWritableDB();
            isSuccess = delete("kq_card_school_table", KqCardSchoolModel.COLUMN_NAME[KqCardSchoolModel.SCHOOL_ID] + " = ?",
                    new String[] {String.valueOf(schoolId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    public boolean deleteAllKqCardSchool() {
        boolean isSuccess = false;
        try {
            openWritableDB();
            // A null where clause and null arguments remove every row in the table.
            isSuccess = delete("kq_card_school_table", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }
}
