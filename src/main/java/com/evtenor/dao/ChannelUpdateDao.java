/*
 * Keeps one row per channel in channel_update_table, keyed by the channel id column
 * (COLUMN_NAME[2]). Each row holds the channel's details, its latest message, an unread count and
 * an anchor number. Writers build ContentValues from a ChannelUpdateModel and use
 * isInChannelIdTable to choose between update and insert, so each channel id is upserted. Readers
 * turn cursor rows into models with createChannelUpdateModel: getChannelUpdateList returns them
 * newest message first, and getMaxAnchor reads the largest anchor. updateChannelNewCount zeroes
 * one channel's unread count, and updateChannelAnchor rewrites only the message and counter
 * columns.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evtenor.dao.model.ChannelUpdateModel;

import java.util.ArrayList;
import java.util.List;

public class ChannelUpdateDao extends AbstractDao{

    public ChannelUpdateDao(Context context) {
        super(context);
    }

    /**
     * Upserts a single channel; a null model is ignored. Failures are printed and not reported to
     * the caller.
     */
    public void updateAndAddChannelUpdate(ChannelUpdateModel model) {
        if (model == null) {
            return;
        }
        try {
            openWritableDB();
            ContentValues values =  buildContentValues(model);
            // The int channel id is bound as text, so 12 becomes "12", for both the existence
            // check and the update's where clause.
            if ( isInChannelIdTable(model.getChannelId())) {
                update(getTableName(), values, ChannelUpdateModel.COLUMN_NAME[2]+"= ?", new String[]{String.valueOf(model.getChannelId())});
            } else {
                insert(getTableName(), null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Batch form of the single upsert, run one model at a time. Unlike the card batch it sends no
     * event. An exception stops the loop, and channels written before it stay written.
     */
    public void updateAndAddChannelUpdate(List<ChannelUpdateModel> list){
        if (list == null) {
            return;
        }
        if (list.size() > 0) {
            try {
                openWritableDB();
                for (ChannelUpdateModel c: list){
                    ContentValues values = buildContentValues(c);
                    if ( isInChannelIdTable(c.getChannelId())) {
                        update(getTableName(), values, ChannelUpdateModel.COLUMN_NAME[2]+"= ?", new String[]{String.valueOf(c.getChannelId())});
                    } else {
                        insert(getTableName(), null, values);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes columns 1 to 11 and never index 0. The put order does not matter, which is why 9, 11
     * and 10 sit out of sequence.
     */
    private ContentValues buildContentValues(ChannelUpdateModel model) {
        ContentValues values = new ContentValues();
        values.put(ChannelUpdateModel.COLUMN_NAME[1], model.getAnchor());
        values.put(ChannelUpdateModel.COLUMN_NAME[2], model.getChannelId());
        values.put(ChannelUpdateModel.COLUMN_NAME[3], model.getChannelIcon());
        values.put(ChannelUpdateModel.COLUMN_NAME[9], model.getChannelType());
        values.put(ChannelUpdateModel.COLUMN_NAME[4], model.getChannelName());
        values.put(ChannelUpdateModel.COLUMN_NAME[5], model.getNewCount());
        values.put(ChannelUpdateModel.COLUMN_NAME[6], model.getMsgId());
        values.put(ChannelUpdateModel.COLUMN_NAME[7], model.getMsgContent());
        values.put(ChannelUpdateModel.COLUMN_NAME[11], model.getMsgType());
        values.put(ChannelUpdateModel.COLUMN_NAME[8], model.getMsgTime());
        values.put(ChannelUpdateModel.COLUMN_NAME[10], model.getToUserId());
        return values;
    }

    /**
     * Rewrites the matched channel's row with updateContentValue, leaving its name, icon and type
     * as stored. It inserts nothing when no row has that id. It has no try, so an exception from
     * update reaches the caller, unlike the other writers here.
     */
    public void updateChannelAnchor(ChannelUpdateModel model){
            update(getTableName(),updateContentValue(model),
                    ChannelUpdateModel.COLUMN_NAME[2]+"= ?",  new String[]{String.valueOf(model.getChannelId())});
    }
    /**
     * 将群未读数清0
     * @param channelId
     */
    public void updateChannelNewCount(int channelId){
        // Channel id 0 is treated as no channel and skipped before the database is opened.
        if (channelId == 0) {
            return;
        }
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            // Only the unread count column is written; every other column of the row is kept.
            values.put(ChannelUpdateModel.COLUMN_NAME[5],0);
            update(getTableName(),values,ChannelUpdateModel.COLUMN_NAME[2]+"= ?",  new String[]{String.valueOf(channelId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取群最后一条消息
     * @param channelId
     * @return
     */
    public ChannelUpdateModel getChannelUpdate(int channelId){
        Cursor cursor = null;
        ChannelUpdateModel model = null;
        try {
            openReadableDB();
            cursor = query("select * from "+ getTableName() +" where " + ChannelUpdateModel.COLUMN_NAME[2] + " =" + channelId);
            if (cursor != null) {
                model = null;
                while (cursor.moveToNext()) {
                    model = createChannelUpdateModel(cursor);
                }
            }
            closeDb(cursor);
            return model;
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
    }


    /**
     * Returns all channels sorted by message time (COLUMN_NAME[8]), newest first; stored times
     * 300, 100 and 200 come back as 300, 200, 100. An empty table gives an empty list, and an
     * exception gives null.
     */
    public List<ChannelUpdateModel> getChannelUpdateList(){
        List<ChannelUpdateModel> list;
        Cursor cursor = null;
        try {
            openReadableDB();
            list = new ArrayList<>();
            String sql = "select * from " + getTableName() + " order by " + ChannelUpdateModel.COLUMN_NAME[8] + " desc ";
            cursor = query(sql);
            Log.e("sql...", sql + " ");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChannelUpdateModel m = createChannelUpdateModel(cursor);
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
     * Deletes the rows matching the channel id. False is returned when the delete throws; no event
     * is sent.
     */
    public boolean deleChannelId( int channelId) {
        boolean result = false;
        try {
            openWritableDB();
            result = delete( getTableName(), ChannelUpdateModel.COLUMN_NAME[2] + " =  ? ", new String[]{channelId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Message time is read as a long and the other numeric columns as ints. As with the card
     * reader, a failing column read returns the partly filled model.
     */
    private ChannelUpdateModel createChannelUpdateModel(Cursor cursor) {
        ChannelUpdateModel m = new ChannelUpdateModel();
        try {
            m.setAnchor(cursor.getInt(cursor.getColumnIndex(ChannelUpdateModel.COLUMN_NAME[1])));
            m.setChannelId(cursor.getInt(cursor.getColumnIndex(ChannelUpdateModel.COLUMN_NAME[2])));
            m.setChannelName(cursor.getString(cursor.getColumnIndex(ChannelUpdateModel.COLUMN_NAME[4])));
            m.setChannelIcon(cursor.getInt(cursor.getColumnIndex(ChannelUpdateModel.COLUMN_NAME[3])));
            m.setChannelType(cursor.getInt(cursor.getColumnIndex(ChannelUpdateModel.COLUMN_NAME[9])));
            m.setNewCount(cursor.getInt(cursor.getColumnIndex(ChannelUpdateModel.COLUMN_NAME[5])));
            m.setToUserId(cursor.getInt(cursor.getColumnIndex(ChannelUpdateModel.COLUMN_NAME[10])));
            m.setMsgId(cursor.getInt(cursor.getColumnIndex(ChannelUpdateModel.COLUMN_NAME[6])));
            m.setMsgContent(cursor.getString(cursor.getColumnIndex(ChannelUpdateModel.COLUMN_NAME[7])));
            m.setMsgTime(cursor.getLong(cursor.getColumnIndex(ChannelUpdateModel.COLUMN_NAME[8])));
            m.setMsgType(cursor.getInt(cursor.getColumnIndex(ChannelUpdateModel.COLUMN_NAME[11])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * Covers the anchor, unread count, message and to-user columns only. Channel id, icon, name
     * and type (indices 2, 3, 4 and 9) are left out, so updateChannelAnchor cannot change them.
     */
    private ContentValues updateContentValue(ChannelUpdateModel model) {
        ContentValues values = new ContentValues();
        values.put(ChannelUpdateModel.COLUMN_NAME[1], model.getAnchor());
        values.put(ChannelUpdateModel.COLUMN_NAME[5], model.getNewCount());
        values.put(ChannelUpdateModel.COLUMN_NAME[6], model.getMsgId());
        values.put(ChannelUpdateModel.COLUMN_NAME[7], model.getMsgContent());
        values.put(ChannelUpdateModel.COLUMN_NAME[11], model.getMsgType());
        values.put(ChannelUpdateModel.COLUMN_NAME[8], model.getMsgTime());
        values.put(ChannelUpdateModel.COLUMN_NAME[10], model.getToUserId());
        return values;
    }
    /**
     * Same existence check as for cards, but keyed on the int channel id. True only when at least
     * one row comes back, and false on any exception.
     */
    public boolean isInChannelIdTable(int channelIntId) {
        Cursor cursor = null;
        boolean indexed = false;
        try {
            try {
                openReadableDB();
                cursor = query(buildQuerySql(), new String[]{String.valueOf(channelIntId)});
                if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                    indexed = true;
                }
                closeDb(cursor);
            } catch (Exception e) {
                closeDb(cursor);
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
     * Produces "select * from channel_update_table where <channel id column>=?", with the value
     * bound by isInChannelIdTable.
     */
    private String buildQuerySql() {
        StringBuilder builder = new StringBuilder();
        builder.append("select * from ").append(getTableName()).append(" where ");
        builder.append(ChannelUpdateModel.COLUMN_NAME[2]).append("=?");
        return builder.toString();
    }

    private boolean checkCursorAvaible(Cursor cursor) {
        if (cursor == null || cursor.getCount() <= 0 || cursor.isClosed()) {
            return false;
        }
        return true;
    }

    /**
     * Sorting by anchor descending with "limit 0 , 1" (offset 0, one row) means the loop reads at
     * most one row, so anchors 5, 9 and 3 return 9. An empty table or an exception returns 0, so 0
     * also means no anchor is stored.
     */
    public int getMaxAnchor(){
        Cursor cursor = null;
        try {
            int anchor = 0;
            openReadableDB();
            cursor = query("select * from "+getTableName()+" order by "+ ChannelUpdateModel.COLUMN_NAME[1]+ " desc " +
                    "limit 0 , 1");
            if ( cursor != null){
                while (cursor.moveToNext()){
                    anchor = cursor.getInt(cursor.getColumnIndex(ChannelUpdateModel.COLUMN_NAME[1]));
                }
            }
            closeDb(cursor);
            return anchor;
        } catch (Exception e){
            closeDb(cursor);
            e.printStackTrace();
            return 0;
        } finally {
            closeDb(cursor);
        }
    }
    /**
     * A null where clause clears every channel row. False is returned only when the delete throws
     * or the helper reports failure.
     */
    public boolean deleteAllChannelUpdate() {
        boolean result = false;
        try {
            openWritableDB();
            result = delete( getTableName(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Table name used by every statement in this DAO, supplied to AbstractDao through this
     * override.
     */
    @Override
    String getTableName() {
        return "channel_update_table";
    }
}
