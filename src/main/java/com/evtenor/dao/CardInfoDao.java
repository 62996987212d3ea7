/*
 * Stores card records in card_table, one row per card id (COLUMN_NAME[1]), through the query,
 * insert, update and delete helpers inherited from AbstractDao. Writes build their column values
 * with buildContentValues and ask isInCardTable whether the id already exists, so each write
 * either updates the existing row or inserts a new one. Reads turn each cursor row into a
 * CardInfoModel with createAttenModel, filtered by student id or school id. updateAndAddCard and
 * deleteCard send a CARD_LIST event through EventCenter after touching the table; addCardt and
 * deleteAllCard send none.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evtenor.dao.model.CardInfoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;

import java.util.ArrayList;
import java.util.List;

public class CardInfoDao extends AbstractDao {

    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private String  TAG =  getClass().getSimpleName();
    public CardInfoDao(Context context) {
        super(context);
    }

    /**
     * 更新并新增
     *
     * @param list
     */
    public synchronized void updateAndAddCard(List<CardInfoModel> list) {
        // A null list, like an empty one below, returns without opening the database or sending
        // any event.
        if (list == null) {
            return;
        }
        if (list.size() > 0) {
            try {
                openWritableDB();
                for (CardInfoModel c: list) {
                    Log.e(TAG, "数据库"+c.getCardId()+" "+c.getCardLabel() );
                    ContentValues values = buildContentValues(c);
                    // 非数字卡号会抛出异常并中止整批写入
                    Integer.parseInt(c.getCardId());
                    // Each card is checked one at a time against the table, so if the list holds
                    // the same card id twice, the first is inserted and the second updates that
                    // row: the later entry wins.
                    if (isInCardTable(c.getCardId())) {
                        // The row is matched on the card id column with the id bound as a
                        // parameter; the values also rewrite that same id, so the key stays
                        // unchanged.
                        update(getTableName(),values,CardInfoModel.COLUMN_NAME[1]+"= ?",  new String[]{c.getCardId()});
                        Log.e(TAG, "数据库11" );
                    } else {
                        insert(getTableName(), null, values);
                        Log.e(TAG, "数据库21" );
                    }
                }
                // Reached only when every card in the list went through without an exception, so
                // any failure skips the event; 43 (数据库操作完毕), as deleteCard sends, reloads the
                // attendance screen's cards.
                EventCenter.dispatch(new Event(Source.CARD_LIST));
            } catch (Exception e) {
                // Rows written for cards before the failing one stay in the table, because nothing
                // here rolls them back.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns every card whose student id column (COLUMN_NAME[4]) equals studentId, in cursor
     * order: an empty list when none match, null when opening, querying or reading throws. The int
     * is joined straight into the SQL, so studentId 7 gives "... where <col4> =7".
     */
    public List<CardInfoModel> cardInfoList(int studentId) {
        List<CardInfoModel> list;
        Cursor cursor = null;
        try {
            openReadableDB();
            list = new ArrayList<CardInfoModel>();
            String sql = "select * from " + getTableName() + " where " + CardInfoModel.COLUMN_NAME[4] +" =" + studentId;
            cursor = query(sql);
            Log.e("sql...", sql + " ");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CardInfoModel m = createAttenModel(cursor);
                    list.add(m);
                }
            }
            closeDb(cursor);
            return list;
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
    }

    /**
     * Same as cardInfoList but filters on the school id column (COLUMN_NAME[5]); an empty list
     * means no match and null means an exception.
     */
    public List<CardInfoModel> getCardListBySchoolId(int schoolId){
        List<CardInfoModel> list;
        Cursor cursor = null;
        try {
            openReadableDB();
            list = new ArrayList<CardInfoModel>();
            String sql = "select * from " + getTableName() + " where " + CardInfoModel.COLUMN_NAME[5] +" =" + schoolId;
            cursor = query(sql);
            Log.e("sql...", sql + " ");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CardInfoModel m = createAttenModel(cursor);
                    list.add(m);
                }
            }
            closeDb(cursor);
            return list;
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }

    }

    /**
     * Deletes the rows whose card id equals mCardId. The + "" turns a null id into the text "null"
     * instead of binding null. The event is sent even when no row matched, but not when the delete
     * throws; an exception leaves the result false.
     */
    public boolean deleteCard(String mCardId) {
        boolean result = false;
        try {
            openWritableDB();
               result = delete( getTableName(), CardInfoModel.COLUMN_NAME[1] + " = ?", new String[]{mCardId + ""});
                EventCenter.dispatch(new Event(Source.CARD_LIST));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 添加宝卡
     *
     * @param model
     */
    public void addCardt(CardInfoModel model) {
        try {
            openWritableDB();
            // Same insert-or-update choice as updateAndAddCard, but with no numeric check on the
            // card id and no CARD_LIST event. A null model throws inside the try and is only
            // printed.
            if (!isInCardTable(model.getCardId())){
                insert(getTableName(), null, buildContentValues(model));
                Log.e(TAG, "数据库22" );
            } else {
                update(getTableName(),buildContentValues(model),CardInfoModel.COLUMN_NAME[1]+"= ?",  new String[]{model.getCardId()});
                Log.e(TAG, "数据库11" );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the model column by column from the current row. If a column is absent, getColumnIndex
     * gives -1 and the read throws; the catch then returns the partly filled model, with later
     * fields left at their defaults.
     */
    private CardInfoModel createAttenModel(Cursor cursor) {
        CardInfoModel m = new CardInfoModel();
        try {
            m.setCardId(cursor.getString(cursor.getColumnIndex(CardInfoModel.COLUMN_NAME[1])));
            m.setCardLabel(cursor.getString(cursor.getColumnIndex(CardInfoModel.COLUMN_NAME[2])));
            m.setUserId(cursor.getInt(cursor.getColumnIndex(CardInfoModel.COLUMN_NAME[3])));
            m.setStudentId(cursor.getInt(cursor.getColumnIndex(CardInfoModel.COLUMN_NAME[4])));
            m.setSchoolId(cursor.getInt(cursor.getColumnIndex(CardInfoModel.COLUMN_NAME[5])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * Maps model fields to columns 1 to 5. Index 0 of COLUMN_NAME is never written here, so that
     * column is left to the table.
     */
    private ContentValues buildContentValues(CardInfoModel model) {
        ContentValues values = new ContentValues();
        values.put(CardInfoModel.COLUMN_NAME[1], model.getCardId());
        values.put(CardInfoModel.COLUMN_NAME[2], model.getCardLabel());
        values.put(CardInfoModel.COLUMN_NAME[3], model.getUserId());
        values.put(CardInfoModel.COLUMN_NAME[4], model.getStudentId());
        values.put(CardInfoModel.COLUMN_NAME[5],  model.getSchoolId());
        return values;
    }

    /**
     * True only when the lookup by card id returns at least one open row. Any exception yields
     * false, which makes the callers insert instead of update. The cursor is closed in finally
     * whether or not the query failed.
     */
    public boolean isInCardTable(String cardId) {
        Cursor cursor = null;
        boolean indexed = false;
        try {
            try {
                openReadableDB();
                // cardId + "" binds the text "null" for a null id, so it can only match a stored
                // "null" string.
                cursor = query(buildQuerySql(cardId), new String[]{cardId + ""});
                if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                    indexed = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return indexed;
    }


    /**
     * Table name used by every statement in this DAO, supplied to AbstractDao through this
     * override.
     */
    @Override
    String getTableName() {
        return "card_table";
    }

    /**
     * Produces "select * from card_table where <card id column> = ?"; the caller supplies the
     * value for the placeholder.
     */
    private String buildQuerySql(String cardId) {
        StringBuilder builder = new StringBuilder();
        builder.append("select * from ").append(getTableName()).append(" where ");
        builder.append(CardInfoModel.COLUMN_NAME[1]).append(" = ").append("?");
        Log.e(TAG, " 查出什么了"+ builder);
        return builder.toString();
    }

    private boolean checkCursorAvaible(Cursor cursor) {
        // The null test comes first so that getCount is never called on null; a cursor with zero
        // rows also counts as not found.
        if (cursor == null || cursor.getCount() <= 0 || cursor.isClosed()) {
            return false;
        }
        return true;
    }

    /**
     * A null where clause removes every row. Unlike deleteCard, this sends no CARD_LIST event.
     */
    public boolean deleteAllCard() {
        boolean result = false;
        try {
            openWritableDB();
            result = delete( getTableName(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
