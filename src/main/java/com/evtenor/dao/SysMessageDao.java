/*
 * Stores system messages in the "system_message_table" SQLite table and reads them back as
 * SysMessageModel objects, using the open, query, insert, update and delete helpers inherited from
 * AbstractDao. Writes go through buildContentValues and reads go through createSysMessageModel, so
 * both must cover the same columns from SysMessageModel.COLUMN_NAME. Each public method opens the
 * database itself before using it, so callers need no setup call. An insert is skipped when the
 * message id is already stored. Unread messages that arrive while the app is in the background are
 * also tallied in the two public counter fields. Exceptions inside each method's try block are
 * caught and printed, so callers get 0, false, null or an empty result instead.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.SysMessageModel;
import com.evtenor.utils.AppInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 数据库存储系统消息的类
 */
public class SysMessageDao extends AbstractDao {
    private String TAG = getClass().getSimpleName();
    /**
     * Keyed and valued by the same message id, so its size is the number of distinct unread
     * messages stored while the app was in the background; in this class only addSysMessageModel
     * writes it and nothing clears it.
     */
    public HashMap<Integer, Integer> mMapSender = new HashMap<Integer, Integer>();
    /**
     * Incremented once for each message that also goes into mMapSender.
     */
    public int mNewNotifyMessageCount = 0;
    private final int PAGE_SIZE = 15;

    public SysMessageDao(Context context) {
        super(context);
    }

    /**
     * Returns the value insert gives back, cast to int; a null model, an id that is already
     * stored, or an exception each give 0.
     */
    public int addSysMessageModel(SysMessageModel sysMessageModel) {

        int resultId = 0;
        if (sysMessageModel == null) {
            return 0;
        }

        try {
            openWritableDB();
            ContentValues contentValues = buildContentValues(sysMessageModel);


            // The existence check is a separate read query. A duplicate id therefore skips both
            // the insert and the counter updates.
            if (!isHasIdInTable(sysMessageModel.getSysMsgId())) {
                resultId = (int) insert(getTableName(), null, contentValues);
                // Counters change only for unread messages stored while the app is in the
                // background; for example, unread ids 7, 8 and 9 arriving in the background leave
                // the count at 3 and the map with 3 entries.
                boolean isAppRunningBack = AppInfoUtil.isApplicationBroughtToBackground(HFApplication.getContext());
                if (!sysMessageModel.isRead() && isAppRunningBack) {
                    mNewNotifyMessageCount = mNewNotifyMessageCount + 1;
                    mMapSender.put(sysMessageModel.getSysMsgId(), sysMessageModel.getSysMsgId());
                    Log.e(TAG, "SENDERCNT=" + mMapSender.size() + ";MSGCNT=" + mNewNotifyMessageCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultId;
    }

    /**
     * 获取所有系统消息
     */
    public List<SysMessageModel> getSysMessageList() {
        // Reads every row with no sort clause, so the order is whatever SQLite returns; an empty
        // table gives an empty list, and null is returned only when an exception is thrown.
        Cursor cursor = null;
        List<SysMessageModel> sysMessageModelList;
        try {
            openReadableDB();
            sysMessageModelList = new ArrayList<SysMessageModel>();
            String sql = "select * from " + getTableName();

            cursor = query(sql);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SysMessageModel sysMessageModel = createSysMessageModel(cursor);
                    sysMessageModelList.add(sysMessageModel);
                }
            }
            closeDb(cursor);

            return sysMessageModelList;
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return null;
    }

    /**
     * The caller must already have moved the cursor onto a row. If any getter throws, the fields
     * set so far are kept, the rest stay at their defaults, and the model is still returned.
     */
    private SysMessageModel createSysMessageModel(Cursor cursor) {

        SysMessageModel sysMessageModel = new SysMessageModel();

        try {
            sysMessageModel.setSysMsgId(cursor.getInt(cursor.getColumnIndex(SysMessageModel.COLUMN_NAME[SysMessageModel.SYS_MSG_ID])));
            sysMessageModel.setSourceId(cursor.getInt(cursor.getColumnIndex(SysMessageModel.COLUMN_NAME[SysMessageModel.SOURCE_ID])));
            sysMessageModel.setMsgType(cursor.getInt(cursor.getColumnIndex(SysMessageModel.COLUMN_NAME[SysMessageModel.MSG_TYPE])));
            sysMessageModel.setMsgTime(cursor.getLong(cursor.getColumnIndex(SysMessageModel.COLUMN_NAME[SysMessageModel.MSG_TIME])));
            sysMessageModel.setMsgContent(cursor.getString(cursor.getColumnIndex(SysMessageModel.COLUMN_NAME[SysMessageModel.MSG_CONTENT])));
            sysMessageModel.setImagesJson(cursor.getString(cursor.getColumnIndex(SysMessageModel.COLUMN_NAME[SysMessageModel.IMAGES_JSON])));
            sysMessageModel.setFilesJson(cursor.getString(cursor.getColumnIndex(SysMessageModel.COLUMN_NAME[SysMessageModel.FILES_JSON])));
            // The read flag is stored as an integer, so any positive value reads back as true.
            sysMessageModel.setRead(cursor.getInt(cursor.getColumnIndex(SysMessageModel.COLUMN_NAME[SysMessageModel.IS_READ])) > 0);
            sysMessageModel.setMsgTitle(cursor.getString(cursor.getColumnIndex(SysMessageModel.COLUMN_NAME[SysMessageModel.MSG_TITLE])));
            sysMessageModel.setFromId(cursor.getInt(cursor.getColumnIndex(SysMessageModel.COLUMN_NAME[SysMessageModel.FROM_ID])));
            sysMessageModel.setUserIcon(cursor.getInt(cursor.getColumnIndex(SysMessageModel.COLUMN_NAME[SysMessageModel.USER_ICON])));
            sysMessageModel.setUserName(cursor.getString(cursor.getColumnIndex(SysMessageModel.COLUMN_NAME[SysMessageModel.USER_NAME])));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sysMessageModel;
    }

    /**
     * Puts one value for each column that createSysMessageModel reads, so a column added to one
     * method must also be added to the other.
     */
    private ContentValues buildContentValues(SysMessageModel sysMessageModel) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(SysMessageModel.COLUMN_NAME[SysMessageModel.SYS_MSG_ID], sysMessageModel.getSysMsgId());
        contentValues.put(SysMessageModel.COLUMN_NAME[SysMessageModel.SOURCE_ID], sysMessageModel.getSourceId());
        contentValues.put(SysMessageModel.COLUMN_NAME[SysMessageModel.MSG_TYPE], sysMessageModel.getMsgType());
        contentValues.put(SysMessageModel.COLUMN_NAME[SysMessageModel.MSG_TIME], sysMessageModel.getMsgTime());
        contentValues.put(SysMessageModel.COLUMN_NAME[SysMessageModel.MSG_CONTENT], sysMessageModel.getMsgContent());
        contentValues.put(SysMessageModel.COLUMN_NAME[SysMessageModel.IMAGES_JSON], sysMessageModel.getImagesJson());
        contentValues.put(SysMessageModel.COLUMN_NAME[SysMessageModel.FILES_JSON], sysMessageModel.getFilesJson());
        // The flag is put as a Boolean, which SQLite stores as 1 or 0; this is why reads test > 0
        // and the unread queries test = 0.
        contentValues.put(SysMessageModel.COLUMN_NAME[SysMessageModel.IS_READ], sysMessageModel.isRead());
        contentValues.put(SysMessageModel.COLUMN_NAME[SysMessageModel.MSG_TITLE], sysMessageModel.getMsgTitle());
        contentValues.put(SysMessageModel.COLUMN_NAME[SysMessageModel.FROM_ID], sysMessageModel.getFromId());
        contentValues.put(SysMessageModel.COLUMN_NAME[SysMessageModel.USER_ICON], sysMessageModel.getUserIcon());
        contentValues.put(SysMessageModel.COLUMN_NAME[SysMessageModel.USER_NAME], sysMessageModel.getUserName());

        return contentValues;
    }

    /**
     * True when at least one row has this message id; false when none does or the query fails.
     */
    public boolean isHasIdInTable(int MsgId) {
        Cursor cursor = null;
        boolean isAdded = false;
        try {
            openReadableDB();

            String sql = buildQuerySql(MsgId);

            cursor = query(sql);

            // checkCursorAvaible rejects a null, empty or closed cursor before moveToFirst is
            // tried.
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                isAdded = true;
            }
            closeDb(cursor);
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return isAdded;
    }

    /**
     * The id is an int, so only its digits enter the SQL; for example, 42 builds "select * from
     * system_message_table where <id column> = 42".
     */
    private String buildQuerySql(int MsgId) {

        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(getTableName());
        sb.append(" where ");
        sb.append(SysMessageModel.COLUMN_NAME[SysMessageModel.SYS_MSG_ID]);
        sb.append(" = ");
        sb.append(MsgId);

        return sb.toString();
    }

    /**
     * Returns one page sorted by message id, highest first. SQLite reads "limit a , b" as offset a
     * and row count b, so fromNo is the number of rows skipped and toNo is the page size; for
     * example, (15, 15) returns the 16th to 30th highest ids.
     */
    public List<SysMessageModel> checkSysMessageList(int fromNo, int toNo) {

        List<SysMessageModel> sysMessageModelList;
        String sql;
        Cursor cursor = null;
        try {
            openReadableDB();
            sysMessageModelList = new ArrayList<SysMessageModel>();
            sql = "select * from " + getTableName() + " order by " + SysMessageModel.COLUMN_NAME[SysMessageModel.SYS_MSG_ID] + " desc limit " + fromNo + " , " + toNo;
            cursor = query(sql);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SysMessageModel sysMessageModel = createSysMessageModel(cursor);
                    sysMessageModelList.add(sysMessageModel);
                }
            }
            closeDb(cursor);

            // Logs each returned id, one entry per row.
            for (int i = 0; i < sysMessageModelList.size(); i++) {
                Log.e(TAG, "数据库查询出来的: " + sysMessageModelList.get(i).getSysMsgId());
            }

            return sysMessageModelList;
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return null;
    }

    /**
     * Uses the same paging as checkSysMessageList, limited to rows whose message type equals type;
     * no match gives an empty list, and an exception gives null.
     */
    public List<SysMessageModel> checkSysMessageListByType(int fromNo, int toNo, int type) {

        List<SysMessageModel> sysMessageModelList;
        String sql;
        Cursor cursor = null;
        try {
            openReadableDB();
            sysMessageModelList = new ArrayList<SysMessageModel>();
            sql = "select * from " + getTableName() + " where " + SysMessageModel.COLUMN_NAME[SysMessageModel.MSG_TYPE] + "=" + type + " order by " + SysMessageModel.COLUMN_NAME[SysMessageModel.SYS_MSG_ID] + " desc limit " + fromNo + " , " + toNo;

            cursor = query(sql);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SysMessageModel sysMessageModel = createSysMessageModel(cursor);
                    sysMessageModelList.add(sysMessageModel);
                }
            }
            closeDb(cursor);

            for (int i = 0; i < sysMessageModelList.size(); i++) {
                Log.e(TAG, "数据库查询出来的: " + sysMessageModelList.get(i).getSysMsgId());
            }

            return sysMessageModelList;
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return null;
    }

    /**
     * Counts unread rows by fetching them and reading the cursor's row count; the early return
     * still runs the finally block, which closes the cursor.
     */
    public int getAllUnReadCount() {
        Cursor cursor = null;
        try {
            openReadableDB();

            String sql = "select * from " + getTableName() + " where " + SysMessageModel.COLUMN_NAME[SysMessageModel.IS_READ] + " = 0";

            cursor = query(sql);

            if (cursor != null) {
                return cursor.getCount();
            }
            closeDb(cursor);

        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        // 0 is also the result when query returns null or an exception occurs, so those cases look
        // the same as having no unread messages.
        return 0;
    }

    /**
     * Gives the same count as getAllUnReadCount, further limited to one message type.
     */
    public int getUnReadCountByType(int type) {
        Cursor cursor = null;
        try {
            openReadableDB();

            String sql = "select * from " + getTableName() + " where " + SysMessageModel.COLUMN_NAME[SysMessageModel.IS_READ] + " = 0 and "
                    + SysMessageModel.COLUMN_NAME[SysMessageModel.MSG_TYPE] + " = " + type;

            cursor = query(sql);

            if (cursor != null) {
                return cursor.getCount();
            }
            closeDb(cursor);

        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return 0;
    }

    /**
     * Sets the read flag to true on rows with this message id, which is passed as a bound
     * argument; an id that matches no row changes nothing and raises no error.
     */
    public void updateUnReadState(int msgid) {
        try {
            openWritableDB();

            ContentValues values = new ContentValues();
            values.put(ChatModel.COLUMN_NAME[ChatModel.IS_READ], true);

            String whereClause = SysMessageModel.COLUMN_NAME[SysMessageModel.SYS_MSG_ID] + "= ?";
            String[] whereArgs = {String.valueOf(msgid)};

            update(getTableName(), values, whereClause, whereArgs);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same query as isHasIdInTable to answer the same question, but closes the cursor
     * directly instead of through closeDb.
     */
    public boolean isInSysMessageTable(int msgId) {
        Cursor cursor = null;
        boolean isAdded = false;
        try {
            openReadableDB();

            String sql = buildQuerySql(msgId);

            cursor = query(sql);

            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                isAdded = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isAdded;
    }

    /**
     * True only for a cursor that is non-null, open and holds at least one row.
     */
    private boolean checkCursorAvaible(Cursor cursor) {
        return !(cursor == null || cursor.getCount() <= 0 || cursor.isClosed());
    }

    /**
     * 动态查询单个系统消息
     */
    public SysMessageModel getSysMessageModelById(int MsgId) {
        // Returns the row with this id, or a new empty model when no row matches, so a missing id
        // does not give null; null comes only from an exception. If several rows share the id, the
        // loop keeps the last one.
        Cursor cursor;
        SysMessageModel sysMessageModel;

        try {
            openReadableDB();

            sysMessageModel = new SysMessageModel();

            String sql = "select * from " + getTableName() + " where " + SysMessageModel.COLUMN_NAME[SysMessageModel.SYS_MSG_ID] + "=" + MsgId;

            cursor = query(sql);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    sysMessageModel = createSysMessageModel(cursor);
                }
            }
            closeDb(cursor);

            return sysMessageModel;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the message of this type with the highest message id, fetched as a single row via
     * "limit 0 , 1", or an empty model when that type has no rows.
     */
    public SysMessageModel getSysMessageByType(int type) {

        Cursor cursor;
        SysMessageModel sysMessageModel;

        try {
            openReadableDB();

            sysMessageModel = new SysMessageModel();

            String sql = "select * from " + getTableName() + " where " + SysMessageModel.COLUMN_NAME[SysMessageModel.MSG_TYPE] + "=" + type
                    + " order by " + SysMessageModel.COLUMN_NAME[SysMessageModel.SYS_MSG_ID] + " desc limit 0 , 1";

            cursor = query(sql);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    sysMessageModel = createSysMessageModel(cursor);
                }
            }
            closeDb(cursor);

            return sysMessageModel;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Does the same single-row lookup as getSysMessageByType but without the type filter, so an
     * empty table gives an empty model.
     */
    public SysMessageModel getSysMessageByMaxId() {

        Cursor cursor;
        SysMessageModel sysMessageModel;

        try {
            openReadableDB();

            sysMessageModel = new SysMessageModel();

            String sql = "select * from " + getTableName() + " order by " + SysMessageModel.COLUMN_NAME[SysMessageModel.SYS_MSG_ID] + " desc limit 0 , 1";

            cursor = query(sql);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    sysMessageModel = createSysMessageModel(cursor);
                }
            }
            closeDb(cursor);

            return sysMessageModel;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes by message id, passed as a bound argument, and returns delete's result, or false
     * when an exception is thrown.
     */
    public boolean deleteSysMessageModelById(int id) {
        try {
            openWritableDB();
            String where = SysMessageModel.COLUMN_NAME[SysMessageModel.SYS_MSG_ID] + " = ?";
            String[] stringArray = new String[]{String.valueOf(id)};
            return delete(getTableName(), where, stringArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Supplies the table name used by every query, insert, update and delete in this class.
     */
    @Override
    String getTableName() {
        return "system_message_table";
    }
}
