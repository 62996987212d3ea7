/*
 * Stores, updates and reads chat message rows in the chat_mix_table table through the open, query,
 * insert, update and delete helpers inherited from AbstractDao. Writes open the writable database
 * and build ContentValues from a ChatMixModel. Reads open the readable database, run a hand-built
 * select, and turn each row back into a ChatMixModel through createChatMixModel. Updates keyed by
 * id first confirm with isHasIdInTable that the row exists, and two of them then call
 * HfEvent.onMessageSendStateNotify. Each query and write method catches its own exceptions and
 * prints them, falling back to 0, false, null or no change instead of throwing.
 */
package com.evtenor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evtenor.dao.model.ChatMixModel;
import com.evtenor.dao.model.MsgState;
import com.evtenor.dao.model.MsgType;
import com.evtenor.event.HfEvent;

import java.util.LinkedList;
import java.util.List;

public class ChatMixDao extends AbstractDao {

    /**
     * Passes the context straight to AbstractDao; this class keeps no fields of its own.
     */
    public ChatMixDao(Context context) {
        super(context);
    }

    /**
     * Returns 0 without touching the database when model is null, and also when an exception is
     * caught.
     */
    public int addChatMixModel(ChatMixModel model) {
        if (model == null)
            return 0;
        int result = 0;
        try {
            openWritableDB();
            // The long value from insert is cast to int for the return, so the caller receives the
            // row id in narrowed form.
            long rowId = insert("chat_mix_table", null, buildContentValues(model));
            result = (int) rowId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Maps twelve model fields to their columns and leaves out the id column, which
     * createChatMixModel still reads back. The same values serve both an insert and the whole-row
     * write in deleteChatMixModel.
     */
    private ContentValues buildContentValues(ChatMixModel model) {
        ContentValues values = new ContentValues();
        values.put(ChatMixModel.COLUMN_NAME[ChatMixModel.FROM_ID], model.getFromId());
        values.put(ChatMixModel.COLUMN_NAME[ChatMixModel.TO_IDS], model.getToIds());
        values.put(ChatMixModel.COLUMN_NAME[ChatMixModel.AUDIENCE_ID], model.getAudienceId());
        values.put(ChatMixModel.COLUMN_NAME[ChatMixModel.MIX_NAMES], model.getMixNames());
        values.put(ChatMixModel.COLUMN_NAME[ChatMixModel.MSG_TIME], model.getMsgTime());
        values.put(ChatMixModel.COLUMN_NAME[ChatMixModel.MSG_CONTENT], model.getMsgContent());
        values.put(ChatMixModel.COLUMN_NAME[ChatMixModel.MSG_TYPE], model.getMsgType());
        values.put(ChatMixModel.COLUMN_NAME[ChatMixModel.SENDER_TYPE], model.getSenderType());
        values.put(ChatMixModel.COLUMN_NAME[9], model.getPropertyFirst());
        values.put(ChatMixModel.COLUMN_NAME[ChatMixModel.VOICE_PATH], model.getVoicePath());
        values.put(ChatMixModel.COLUMN_NAME[ChatMixModel.MSG_STATE], model.getMsgState());
        values.put(ChatMixModel.COLUMN_NAME[ChatMixModel.CMD], model.getCmd());
        return values;
    }

    /**
     * Rewrites only two columns, the one at index 9 and the voice path, in the row whose id
     * matches the model's id. If no row has that id, nothing is written.
     */
    public void updateVoiceInfo(ChatMixModel model) {
        if (model == null)
            return;

        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(ChatMixModel.COLUMN_NAME[9], model.getPropertyFirst());
            values.put(ChatMixModel.COLUMN_NAME[ChatMixModel.VOICE_PATH], model.getVoicePath());
            // The existence check runs its own readable query in the middle of this write.
            if (isHasIdInTable(model.getId())) {
                update("chat_mix_table", values,
                        ChatMixModel.COLUMN_NAME[ChatMixModel.ID] + "= ?", new String[]{
                                String.valueOf(model.getId())
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True only when the select by id yields a cursor that is non-null, non-empty and open and can
     * move to its first row. Any exception leaves the result false.
     */
    public boolean isHasIdInTable(int id) {
        boolean result = false;
        Cursor cursor = null;
        try {
            openReadableDB();
            // The id is an int, so the built text is always a plain numeric comparison such as
            // id=42.
            String sql = buildQuerySql(id);
            cursor = query(sql);
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                result = true;
            }
            // The cursor is handed to closeDb on the normal path, in the catch, and again in
            // finally.
            closeDb(cursor);
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return result;

    }

    private String buildQuerySql(int id) {
        return "select * from chat_mix_table where "
                + ChatMixModel.COLUMN_NAME[ChatMixModel.ID] + "=" + id;
    }

    /**
     * The null test comes first, so getCount and isClosed are never called on a null cursor.
     */
    private boolean checkCursorAvaible(Cursor cursor) {
        return (cursor != null) && (cursor.getCount() > 0) && !cursor.isClosed();

    }

    /**
     * 作用：得到关于audienceId聊天记录列表 <br>
     * 输入：@param senderId <br>
     */
    public List<ChatMixModel> getChatList(String senderId) {
        Cursor cursor = null;
        try {
            openReadableDB();
            List<ChatMixModel> list = new LinkedList<ChatMixModel>();
            // Only rows whose audience column equals the escaped senderId and whose from id is not
            // 0 are selected, with the newest message time first.
            cursor = query("select * from chat_mix_table"
                            + " where " + ChatMixModel.COLUMN_NAME[ChatMixModel.AUDIENCE_ID] + "='"
                            + escapeSql(senderId) + "' " +
                            "and " + ChatMixModel.COLUMN_NAME[ChatMixModel.FROM_ID] + " != 0" +
                            " order by "+ ChatMixModel.COLUMN_NAME[ChatMixModel.MSG_TIME] + " desc"
            );
            // Each row is inserted at index 0, which reverses the newest-first order. Message
            // times 300, 200, 100 come back as [100, 200, 300], oldest to newest. An empty result
            // gives an empty list, and an exception gives null.
            if (cursor != null) {
                while (cursor.moveToNext())
                    list.add(0, createChatMixModel(cursor));
            }
            closeDb(cursor);
            return list;
        } catch (final Exception e) {
            closeDb(cursor);
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        // String.valueOf turns a null argument into the text null, so a null id is compared
        // against that word instead of throwing. O'Hara becomes O''Hara.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Keeps the model built from the last row the cursor yields for this id. Returns null when no
     * row matches or the query throws.
     */
    public ChatMixModel getMixChatById(int contextId) {
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query("select * from chat_mix_table"
                            + " where " + ChatMixModel.COLUMN_NAME[ChatMixModel.ID] + "="
                            + contextId
            );
            ChatMixModel model = null;
            if (cursor != null) {
                while (cursor.moveToNext())
                    model = createChatMixModel(cursor);
            }
            closeDb(cursor);
            return model;
        } catch (final Exception e) {
            closeDb(cursor);
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
    }

    /**
     * 得到未发送的数据
     */
    public List<ChatMixModel> getUnSendChatList() {
        Cursor cursor = null;
        try {
            openReadableDB();
            List<ChatMixModel> list = new LinkedList<ChatMixModel>();
            // Selects rows whose state is FAIL or SENDING, which are the messages not yet
            // confirmed as sent, sorted by id descending.
            cursor = query("select * from chat_mix_table"
                            + " where " + ChatMixModel.COLUMN_NAME[ChatMixModel.MSG_STATE] + "="
                            + MsgState.FAIL.value() + " or "
                            + ChatMixModel.COLUMN_NAME[ChatMixModel.MSG_STATE] + "="
                            + MsgState.SENDING.value() + " order by "
                            + ChatMixModel.COLUMN_NAME[ChatMixModel.ID] + " desc"
            );
            // Prepending each row flips the descending sort, so rows with ids 9, 5, 2 are returned
            // as [2, 5, 9].
            if (cursor != null) {
                while (cursor.moveToNext())
                    list.add(0, createChatMixModel(cursor));
            }
            closeDb(cursor);
            return list;
        } catch (final Exception e) {
            closeDb(cursor);
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
    }

    /**
     * The cursor must already be positioned on a row. Fields are filled one by one, and if a read
     * throws, the fields set before it are kept and the rest stay as the new model had them. A
     * partly filled model is returned rather than null.
     */
    private ChatMixModel createChatMixModel(Cursor c) {
        ChatMixModel model = new ChatMixModel();
        try {
            model.setId(c.getInt(c.getColumnIndex(ChatMixModel.COLUMN_NAME[ChatMixModel.ID])));
            model.setFromId(c.getInt(c.getColumnIndex(ChatMixModel.COLUMN_NAME[ChatMixModel.FROM_ID])));
            model.setToIds(c.getString(c.getColumnIndex(ChatMixModel.COLUMN_NAME[ChatMixModel.TO_IDS])));
            model.setMixNames(c.getString(c.getColumnIndex(ChatMixModel.COLUMN_NAME[ChatMixModel.MIX_NAMES])));
            model.setSenderType(c.getInt(c.getColumnIndex(ChatMixModel.COLUMN_NAME[ChatMixModel.SENDER_TYPE])));
            model.setMsgTime(c.getLong(c.getColumnIndex(ChatMixModel.COLUMN_NAME[ChatMixModel.MSG_TIME])));
            model.setMsgContent(c.getString(c.getColumnIndex(ChatMixModel.COLUMN_NAME[ChatMixModel.MSG_CONTENT])));
            model.setMsgType(c.getInt(c.getColumnIndex(ChatMixModel.COLUMN_NAME[ChatMixModel.MSG_TYPE])));
            model.setPropertyFirst(c.getString(c.getColumnIndex(ChatMixModel.COLUMN_NAME[9])));
            model.setVoicePath(c.getString(c.getColumnIndex(ChatMixModel.COLUMN_NAME[ChatMixModel.VOICE_PATH])));
            model.setAudienceId(c.getString(c.getColumnIndex(ChatMixModel.COLUMN_NAME[ChatMixModel.AUDIENCE_ID])));
            model.setMsgState(c.getInt(c.getColumnIndex(ChatMixModel.COLUMN_NAME[ChatMixModel.MSG_STATE])));
            model.setCmd(c.getInt(c.getColumnIndex(ChatMixModel.COLUMN_NAME[ChatMixModel.CMD])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    public List<ChatMixModel> getMessageList() {
        Cursor cursor = null;
        try {
            openReadableDB();
            List<ChatMixModel> list = new LinkedList<ChatMixModel>();
            // Grouping by audience id yields one row per audience, ordered by id descending.
            cursor = query("select * from chat_mix_table"
                    + " group by " +  ChatMixModel.COLUMN_NAME[ChatMixModel.AUDIENCE_ID]
                    + " order by " +  ChatMixModel.COLUMN_NAME[ChatMixModel.ID] + " desc");
            if (cursor != null) {
                // Rows are appended here rather than prepended, so unlike the other lists the
                // first element carries the highest id.
                while (cursor.moveToNext())
                    list.add(createChatMixModel(cursor));
            }
            closeDb(cursor);
            return list;
        } catch (final Exception e) {
            closeDb(cursor);
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
    }

    public boolean deleteChatByAudience(String audienceId) {
        boolean result = false;
        try {
            openWritableDB();
            // The audience id is bound as a parameter rather than concatenated. The result is what
            // delete reports, or false when an exception is caught.
            result = delete("chat_mix_table", ChatMixModel.COLUMN_NAME[ChatMixModel.AUDIENCE_ID]
                            + " = ?",
                    new String[]{audienceId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean deleteChatById(long id) {
        boolean result = false;
        try {
            openWritableDB();
            // The long id is turned into text with id + "" so it can be bound to the placeholder.
            result = delete(
                    "chat_mix_table",
                    ChatMixModel.COLUMN_NAME[ChatMixModel.ID]
                            + " = ?",
                    new String[]{id + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes all twelve model fields into every row that shares the model's audience id, but only
     * when a row with the model's own id exists. It then returns true and sends the state
     * notification. A null model returns false.
     */
    public boolean deleteChatMixModel(ChatMixModel model) {
        if (model == null)
            return false;
        boolean result = false;
        try {
            openWritableDB();
            ContentValues values = buildContentValues(model);
            if (isHasIdInTable(model.getId())) {
                update("chat_mix_table", values,
                        ChatMixModel.COLUMN_NAME[ChatMixModel.AUDIENCE_ID] + "= ?", new String[]{model.getAudienceId()
                                + ""});
                result = true;
                HfEvent.onMessageSendStateNotify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Returns early on a null model. Nothing is written and no notification is sent unless a row
     * with the model's id exists.
     */
    public void updateSendState(ChatMixModel model, boolean isContentUpdate) {
        if (model == null)
            return;

        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            // State and time are always written. Content is written only when isContentUpdate is true,
            // so otherwise the stored content stays as it was.
            values.put(ChatMixModel.COLUMN_NAME[ChatMixModel.MSG_STATE], model.getMsgState());
            values.put(ChatMixModel.COLUMN_NAME[ChatMixModel.MSG_TIME], model.getMsgTime());
            if (isContentUpdate) {
                values.put(ChatMixModel.COLUMN_NAME[ChatMixModel.MSG_CONTENT], model.getMsgContent());
            }
            if (isHasIdInTable(model.getId())) {
                update("chat_mix_table", values,
                        ChatMixModel.COLUMN_NAME[ChatMixModel.ID] + "= ?", new String[]{
                                String.valueOf(model.getId())
                        });
                // The notification fires only after the update inside this branch.
                HfEvent.onMessageSendStateNotify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean deleteAllMix() {
        boolean result = false;
        try {
            openWritableDB();
            // Passes null as both the clause and the arguments, so no row filter is applied.
            // Returns what delete reports, or false on an exception.
            result = delete("chat_mix_table", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs the same existence check as isHasIdInTable for the given id, reusing buildQuerySql.
     */
    public boolean ChatMixPacketid(int contextId) {
        boolean result = false;
        Cursor cursor = null;
        try {
            openReadableDB();
            String sql = buildQuerySql(contextId);
            cursor = query(sql);
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                result = true;
            }
            closeDb(cursor);
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return result;
    }

    private String ChatMixPacketidsql(int contextId) {
        return "select * from chat_mix_table where "
                + ChatMixModel.COLUMN_NAME[ChatMixModel.ID] + "=" + contextId;
    }

    /**
     * The int parameter named model is a row id. The state column of that row is set to msgstate,
     * and nothing is written when the id is absent. No notification is sent here, unlike in
     * updateSendState.
     */
    public void updateMixSendState(int model, int msgstate) {
        try {
            openWritableDB();
            ContentValues values = new ContentValues();
            values.put(ChatMixModel.COLUMN_NAME[ChatMixModel.MSG_STATE], msgstate);
            if (isHasIdInTable(model)) {
                update("chat_mix_table", values,
                        ChatMixModel.COLUMN_NAME[ChatMixModel.ID] + "= ?", new String[]{
                                String.valueOf(model)
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches image messages of one sender type for an audience, with the audience id escaped and
     * the newest message time first.
     */
    public List<ChatMixModel> getChatMixListForMsg(String audienceId,int senderType) {
        Cursor cursor = null;
        try {
            openReadableDB();
            List<ChatMixModel> list = new LinkedList<ChatMixModel>();
            cursor = query("select * from chat_mix_table"
                    + " where " + ChatMixModel.COLUMN_NAME[ChatMixModel.AUDIENCE_ID] + " = '"
                    + escapeSql(audienceId) + "'"
                    + " and " + ChatMixModel.COLUMN_NAME[ChatMixModel.SENDER_TYPE] + " = " + senderType
                    + " and " + ChatMixModel.COLUMN_NAME[ChatMixModel.MSG_TYPE] + " = " + MsgType.IMAGE.value()
                    + " order by " + ChatMixModel.COLUMN_NAME[ChatMixModel.MSG_TIME] + " desc ");
            if (cursor != null) {
                while (cursor.moveToNext())
                    list.add(0, createChatMixModel(cursor));
            }
            closeDb(cursor);
            return list;
        } catch (final Exception e) {
            closeDb(cursor);
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
    }

    /**
     * Looks up a row by id the same way as getMixChatById: it returns the last matching row, or
     * null when none matches or the query throws.
     */
    public ChatMixModel getChatByContextId(int contentId) {
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query("select * from chat_mix_table"
                    + " where " + ChatMixModel.COLUMN_NAME[ChatMixModel.ID] + " = "
                    + contentId
            );
            ChatMixModel model = null;
            if (cursor != null) {
                while (cursor.moveToNext())
                    model = createChatMixModel(cursor);
            }
            closeDb(cursor);
            return model;
        } catch (final Exception e) {
            closeDb(cursor);
            e.printStackTrace();
            return null;
        } finally {
            closeDb(cursor);
        }
    }

    /**
     * Gives AbstractDao the same table name that every statement in this class writes out as a
     * literal.
     */
    @Override
    String getTableName() {
        return "chat_mix_table";
    }

}
