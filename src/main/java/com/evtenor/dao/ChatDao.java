package com.evtenor.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.ChatModel;
import com.evtenor.dao.model.MsgState;
import com.evtenor.dao.model.MsgType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.HfEvent;
import com.evtenor.event.Source;
import com.evtenor.utils.AppInfoUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class ChatDao extends AbstractDao {
	private String TAG=getClass().getSimpleName();
	/**
	 * Holds the distinct audience ids with unread background messages. Key and value are the same
	 * id.
	 */
	public HashMap<Integer, Integer> mMapSender = new HashMap<Integer, Integer>();
	/**
	 * Incremented in addChatModel and addChatChannelModel, decreased by updateUnReadState, and
	 * zeroed by resetNotifyCount.
	 */
	public int mNewNotifyMessageCount = 0;
	/**
	 * Also the base for the +1 limit in the paged getChatList.
	 */
	private final int PAGE_SIZE=15;

	public ChatDao(Context context) {
		super(context);
	}
	
	/**
	 * Returns the new row id cast to int. Returns 0 for a null model, a duplicate or any
	 * exception. A duplicate is a row matching this packetId, audienceId and msgTime together.
	 */
	public int addChatModel(ChatModel model) {
		if(model==null){
			return 0;
		}
		int result=0;
		try {
			openWritableDB();
			ContentValues values = buildContentValues(model);
			if(!isHasMsgIdInTable(model)){
				result=(int) insert("chat_log_table", null, values);
				boolean isBackground=AppInfoUtil.isApplicationBroughtToBackground(HFApplication.getContext());
				// The notification counters only grow for unread messages stored while the app is
				// in the background. The map is keyed by audience id, so its size is the number of
				// distinct senders.
				if(!model.isRead()&&isBackground){
					mNewNotifyMessageCount += 1;
					mMapSender.put(model.getAudienceId(), model.getAudienceId());
					Log.e(TAG,"SENDERCNT="+mMapSender.size()+";MSGCNT="+mNewNotifyMessageCount+"PacketId===="+model.getPacketId());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Duplicates are detected by packetId alone. An existing row is overwritten with this model,
	 * and the result is then the updated row count instead of a row id.
	 */
	public int addChatChannelModel(ChatModel model) {
	    if(model==null){
	        return 0;
        }
        int result=0;
        try {
            openWritableDB();
            ContentValues values = buildContentValues(model);
            if(!isHasPacketIdInTable(model)){
                result=(int) insert("chat_log_table", null, values);
                boolean isBackground=AppInfoUtil.isApplicationBroughtToBackground(HFApplication.getContext());
                if(!model.isRead()&&isBackground){
                    mNewNotifyMessageCount += 1;
                    mMapSender.put(model.getAudienceId(), model.getAudienceId());
                    Log.e(TAG,"SENDERCNT="+mMapSender.size()+";MSGCNT="+mNewNotifyMessageCount+"PacketId===="+model.getPacketId());
                }
            }else{
                //更新接收的公共消息
                result = updateChannelModel(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
	}

	/**
	 * Index 0 is never written, so an insert gets a fresh id and an update keeps the existing one.
	 * Index 13 is neither written here nor read back in createChatModel.
	 */
	private ContentValues buildContentValues(ChatModel model) {
		ContentValues values = new ContentValues();
		values.put(ChatModel.COLUMN_NAME[ChatModel.PACKET_ID], model.getPacketId());
		values.put(ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID], model.getAudienceId());
		values.put(ChatModel.COLUMN_NAME[ChatModel.FROM_ID], model.getFromId());
		values.put(ChatModel.COLUMN_NAME[ChatModel.TO_ID], model.getToId());
		values.put(ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE], model.getSenderType());
		values.put(ChatModel.COLUMN_NAME[ChatModel.MSG_TIME], model.getMsgTime());
		values.put(ChatModel.COLUMN_NAME[ChatModel.MSG_CONTENT], model.getMsgContent());
		values.put(ChatModel.COLUMN_NAME[ChatModel.MSG_TYPE], model.getMsgType());
		values.put(ChatModel.COLUMN_NAME[ChatModel.MSG_STATE], model.getMsgState());
		// The boolean is stored as an integer, which is why createChatModel reads the flag with >
		// 0 and the unread queries match = 0.
		values.put(ChatModel.COLUMN_NAME[ChatModel.IS_READ], model.isRead());
		values.put(ChatModel.COLUMN_NAME[ChatModel.PROPERTY_FIRST], model.getPropertyFirst());
		values.put(ChatModel.COLUMN_NAME[ChatModel.LOCAL_PATH], model.getLocalPath());
		values.put(ChatModel.COLUMN_NAME[ChatModel.CMD], model.getCmd());
		values.put(ChatModel.COLUMN_NAME[ChatModel.MIX_CONTEXT_ID], model.getMixContextId());


		values.put(ChatModel.COLUMN_NAME[ChatModel.ANNOUNCER], model.getAnnouncer());
		values.put(ChatModel.COLUMN_NAME[ChatModel.AUTHOR], model.getAuthor());
		values.put(ChatModel.COLUMN_NAME[ChatModel.AUDIO_CONTENT], model.getAudioContent());
		values.put(ChatModel.COLUMN_NAME[ChatModel.COUSE_ID], model.getCouseId());
		values.put(ChatModel.COLUMN_NAME[ChatModel.COUSE_PRICE], model.getCousePrice());
		values.put(ChatModel.COLUMN_NAME[ChatModel.COUSE_URL], model.getCouseUrl());
		return values;
	}
	
	public void updateSendState(ChatModel model, boolean isNeedNotify,
			boolean isContentUpdate) {
		if (model == null) {
			return;
		}
		try {
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(ChatModel.COLUMN_NAME[ChatModel.PACKET_ID], model.getPacketId());
			values.put(ChatModel.COLUMN_NAME[ChatModel.MSG_STATE],
					model.getMsgState());
			values.put(ChatModel.COLUMN_NAME[ChatModel.MSG_TIME],
					model.getMsgTime());
			if (isContentUpdate) {
				values.put(ChatModel.COLUMN_NAME[ChatModel.MSG_CONTENT],
						model.getMsgContent());
			}
			// Any state update also marks the message read.
			values.put(ChatModel.COLUMN_NAME[ChatModel.IS_READ], true);
			// Nothing is written and no event fires unless a row with this id exists. The event
			// also needs isNeedNotify.
			if (isHasIdInTable(model.getId())) {
				Log.e(TAG, model.getId() + "...."+"消息状态"
						+ model.getMsgState()+"。。消息packetId"+model.getPacketId());

				update("chat_log_table", values,
						ChatModel.COLUMN_NAME[ChatModel.ID] + "= ?",
						new String[] { String.valueOf(model.getId()) });

				if (isNeedNotify) {
					HfEvent.onMessageSendStateNotify();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateSendStateMix2Chat(ChatModel model) {
		if (model == null) {
			return;
		}
		try {
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(ChatModel.COLUMN_NAME[ChatModel.MIX_CONTEXT_ID],
					model.getMixContextId());
			values.put(ChatModel.COLUMN_NAME[ChatModel.MSG_STATE],
					model.getMsgState());
			values.put(ChatModel.COLUMN_NAME[ChatModel.IS_READ], true);
			if (isHasIdInTable(model.getId())) {
				Log.e(TAG, model.getId() + "...."+"消息状态"
						+ model.getMsgState()+"。。消息packetId"+model.getPacketId());

				update("chat_log_table", values,
						ChatModel.COLUMN_NAME[ChatModel.ID] + "= ?",
						new String[] { String.valueOf(model.getId()) });
				// Unlike updateSendState, this always notifies once the row exists.
				HfEvent.onMessageSendStateNotify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateSendUrl(ChatModel model){
		if (model == null) {
			return;
		}
		try {
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(ChatModel.COLUMN_NAME[ChatModel.MSG_CONTENT],
					model.getMsgContent());
			if (isHasIdInTable(model.getId())) {
				update("chat_log_table", values,
						ChatModel.COLUMN_NAME[ChatModel.ID] + "= ?",
						new String[] { String.valueOf(model.getId()) });
				HfEvent.onMessageSendStateNotify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
		}
	}

	public void updateSendUrlMix(ChatModel model){
		if (model == null) {
			return;
		}
		try {
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(ChatModel.COLUMN_NAME[ChatModel.MSG_CONTENT],
					model.getMsgContent());
			if (isHasIdInTable(model.getId())) {
				update("chat_log_table", values,
						ChatModel.COLUMN_NAME[ChatModel.MIX_CONTEXT_ID] + "= ?",
						new String[] { String.valueOf(model.getMixContextId()) });
				HfEvent.onMessageSendStateNotify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
		}
	}

	public void updateReceiveUrl(ChatModel model){
		if (model == null) {
			return;
		}
		try {
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(ChatModel.COLUMN_NAME[ChatModel.LOCAL_PATH],
					model.getLocalPath());
			if (isHasIdInTable(model.getId())) {
				update("chat_log_table", values,
						ChatModel.COLUMN_NAME[ChatModel.ID] + "= ?",
						new String[] { String.valueOf(model.getId()) });
				HfEvent.onMessageSendStateNotify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
		}
	}

	public void updateVoiceInfo(ChatModel model){
		if (model == null) {
			return;
		}
		try {
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(ChatModel.COLUMN_NAME[ChatModel.PROPERTY_FIRST],model.getPropertyFirst());
			values.put(ChatModel.COLUMN_NAME[ChatModel.LOCAL_PATH], model.getLocalPath());
			if (isHasIdInTable(model.getId())) {
				// No send-state event is fired after this update.
				update("chat_log_table", values, ChatModel.COLUMN_NAME[ChatModel.ID] + "= ?", new String[] { String.valueOf(model.getId()) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
		}
	}
	
	
	public int updateChannelModel(ChatModel model){
	    if(model==null){
            return 0;
        }
        int result=0;
        try {
            openWritableDB();
            ContentValues values = buildContentValues(model);
            // Matches on packetId, so every row carrying this packet id is overwritten. Returns
            // the number of rows changed.
            result=(int)update("chat_log_table", values, ChatModel.COLUMN_NAME[ChatModel.PACKET_ID] + "= ?", new String[]{String.valueOf(model.getPacketId())});
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
        }
        return result;
	}
	
	public boolean isHasMsgIdInTable(ChatModel model) {
		boolean isHas = false;
		//查询是否有消息
		String sql = buildQuerySqlByMsgId();
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query(sql,new String[]{String.valueOf(model.getPacketId()),String.valueOf(model.getAudienceId()), String.valueOf(model.getMsgTime())});
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                    isHas = true;
            }
            closeDb(cursor);
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return isHas;
	}

    public boolean isHasPacketIdInTable(ChatModel model) {
        boolean isHas = false;
        //查询是否有消息
        String sql = buildQuerySqlByPacketId();
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query(sql,new String[]{model.getPacketId()+""});
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                isHas = true;
            }
            closeDb(cursor);
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return isHas;
    }

    private String buildQuerySqlByMsgId() {
		return "select * from chat_log_table where "
				+ ChatModel.COLUMN_NAME[ChatModel.PACKET_ID] + " = ? and "
				+ ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID] + " = ? and "
				+ ChatModel.COLUMN_NAME[ChatModel.MSG_TIME] + " = ?";
	}

    private String buildQuerySqlByPacketId() {
        return "select * from chat_log_table where "
                + ChatModel.COLUMN_NAME[ChatModel.PACKET_ID] + " = ?";
    }

	public boolean isHasIdInTable(int id) {
		boolean isHas = false;
		//查询是否有消息
		String sql = buildQuerySql(id);
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query(sql);
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                    isHas = true;
            }
            closeDb(cursor);
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return isHas;
	}

	private String buildQuerySql(int id) {
		return "select * from chat_log_table where "
				+ ChatModel.COLUMN_NAME[ChatModel.ID] + " = " + id;
	}
	
	private boolean checkCursorAvaible(Cursor cursor) {
		// True only for an open cursor with at least one row.
		return cursor != null && cursor.getCount() > 0 && !cursor.isClosed();
	}
	
	public List<ChatModel> getChatList(int audienceId, int audienceType) {
		List<ChatModel> list = null;
		Cursor cursor =null;
		try {
			openReadableDB();
			list = new LinkedList<ChatModel>();
			String sql = "select * from chat_log_table where "
					+ ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID]
							+ " = " + audienceId + " and "
					+ ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE]
							+ " = " + audienceType + " order by "
					+ ChatModel.COLUMN_NAME[ChatModel.MSG_TIME]
					+ " desc "+ " limit "+PAGE_SIZE;
			cursor = query(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ChatModel model = createChatModel(cursor);
					list.add(0,model);
				}

			}
			closeDb(cursor);
		} catch (Exception e) {
			closeDb(cursor);
			e.printStackTrace();
			// Returns null on any failure and an empty list when nothing matches, so callers must
			// tell the two apart.
			return null;
		} finally {
			closeDb(cursor);
		}
		return list;
	}

	public List<ChatModel> getChatListByMixContextId(int mixContextId) {
		List<ChatModel> list = null;
		Cursor cursor =null;
		try {
			openReadableDB();
			list = new LinkedList<ChatModel>();
			String sql = "select * from chat_log_table where "
					+ ChatModel.COLUMN_NAME[ChatModel.MIX_CONTEXT_ID]
					+ " = " + mixContextId + " order by "
					+ ChatModel.COLUMN_NAME[ChatModel.MSG_TIME]
					+ " desc ";
			cursor = query(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ChatModel model = createChatModel(cursor);
					list.add(0,model);
				}

			}
			closeDb(cursor);
		} catch (Exception e) {
			closeDb(cursor);
			e.printStackTrace();
			return null;
		} finally {
			closeDb(cursor);
		}
		return list;
	}

	/**
	 *
	 * @param audienceId 获取消息者的id
	 */
	public List<ChatModel> getChatList(int audienceId, int audienceType, long msgTime) {
		List<ChatModel> list = null;
		Cursor cursor = null;
		try {
			openReadableDB();
			list = new LinkedList<ChatModel>();
			int sameTimeCount = getTimeCount(audienceId,audienceType,msgTime);
			// sameTimeCount counts rows whose time equals msgTime exactly. At 15 or more the limit grows to
			// sameTimeCount+1, so every tie at the boundary time is returned plus one older row. For example,
			// sameTimeCount=20 gives limit 21 and sameTimeCount=3 gives limit 16. The filter is <=, so rows at msgTime
			// itself are included.
			if(sameTimeCount>=PAGE_SIZE){
				String sql = "select * from chat_log_table where "
						+ ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID]
						+ " = " + audienceId + " and "
						+ ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE]
						+ " = " + audienceType + " and "
						+ ChatModel.COLUMN_NAME[ChatModel.MSG_TIME] + " <= " + msgTime
						+ " order by "
						+ ChatModel.COLUMN_NAME[ChatModel.MSG_TIME]
						+ " desc "+ " limit "+ (sameTimeCount+1);
				Log.e(TAG,"sql111111" + sql);
				cursor = query(sql);
			}else{
				String sql = "select * from chat_log_table where "
						+ ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID]
						+ " = " + audienceId + " and "
						+ ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE]
						+ " = " + audienceType + " and "
						+ ChatModel.COLUMN_NAME[ChatModel.MSG_TIME] + " <= " + msgTime
						+ " order by "
						+ ChatModel.COLUMN_NAME[ChatModel.MSG_TIME]
						+ " desc "+ " limit "+(PAGE_SIZE+1);
				Log.e(TAG,"sq222222"+sql);
				cursor = query(sql);
			}


			if (cursor != null) {
				while (cursor.moveToNext()) {
					ChatModel model = createChatModel(cursor);
					list.add(0,model);
				}
			}
			closeDb(cursor);
		} catch (Exception e) {
			closeDb(cursor);
			e.printStackTrace();
			return null;
		} finally {
			closeDb(cursor);
		}
		return list;
	}
	
	public int getTimeCount(int audienceId, int audienceType, long msgTime){
		int count=0;
		Cursor cursor = null;
		try {
			openReadableDB();
			String sql = "select * from chat_log_table where "
					+ ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID]
							+ " = " + audienceId + " and "
					+ ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE]
							+ " = " + audienceType + " and "
					+ ChatModel.COLUMN_NAME[ChatModel.MSG_TIME] + " = " + msgTime;
			cursor = query(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Returns the total row count on the first row. The finally block still closes
					// the cursor. No rows gives 0.
					count=cursor.getCount();
					return count;
				}

			}
			closeDb(cursor);
		} catch (Exception e) {
			closeDb(cursor);
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return count;
	}

	public ChatModel getChatById(int contextId) {
		ChatModel model = null;
		Cursor cursor =null;
		try {
			openReadableDB();
			String sql = "select * from chat_log_table where "
					+ ChatModel.COLUMN_NAME[ChatModel.ID]
					+ " = " + contextId;
			cursor = query(sql);
			if (cursor != null) {
				// If several rows match, the last one read is returned. Returns null when none
				// match or on failure.
				while (cursor.moveToNext()) {
					model = createChatModel(cursor);
				}
			}
			closeDb(cursor);
		} catch (Exception e) {
			closeDb(cursor);
			e.printStackTrace();
			return null;
		} finally {
			closeDb(cursor);
		}
		return model;
	}
	
	public List<ChatModel> getUnSendChatList() {
		List<ChatModel> list = null;
		Cursor cursor =null;
        try {
        	openReadableDB();
			list = new LinkedList<ChatModel>();
			String sql = "select * from chat_log_table where "
					+ ChatModel.COLUMN_NAME[ChatModel.MSG_STATE]
					+ " = " + MsgState.SENDING.value() + " or "
					+ ChatModel.COLUMN_NAME[ChatModel.MSG_STATE]
					+ " = " + MsgState.FAIL.value() + " order by "
					+ ChatModel.COLUMN_NAME[ChatModel.ID]
					+ " desc ";
			cursor = query(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ChatModel model = createChatModel(cursor);
					list.add(0,model);
				}
			}
			closeDb(cursor);
		} catch (Exception e) {
			closeDb(cursor);
			e.printStackTrace();
			return null;
		} finally {
			closeDb(cursor);
		}
		return list;
	}

	/**
	 * Exceptions are swallowed, so a model with only the fields read before the failure may be
	 * returned. The packet id is read as int.
	 */
	private ChatModel createChatModel(Cursor cursor) {
		ChatModel model = new ChatModel();
		try {
			model.setId(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.ID])));
			model.setPacketId(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.PACKET_ID])));
			model.setAudienceId(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID])));
			model.setFromId(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.FROM_ID])));
			model.setToId(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.TO_ID])));
			model.setSenderType(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE])));
			model.setMsgTime(cursor.getLong(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.MSG_TIME])));
			model.setMsgContent(cursor.getString(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.MSG_CONTENT])));
			model.setMsgType(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.MSG_TYPE])));
			model.setCmd(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.CMD])));
			model.setMsgState(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.MSG_STATE])));
			model.setRead(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.IS_READ])) > 0);
			model.setPropertyFirst(cursor.getString(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.PROPERTY_FIRST])));
			model.setLocalPath(cursor.getString(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.LOCAL_PATH])));
			model.setMixContextId(cursor.getInt(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.MIX_CONTEXT_ID])));

			model.setAnnouncer(cursor.getString(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.ANNOUNCER])));
			model.setAuthor(cursor.getString(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.AUTHOR])));
			model.setAudioContent(cursor.getString(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.AUDIO_CONTENT])));
			model.setCouseId(cursor.getString(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.COUSE_ID])));
			model.setCousePrice(cursor.getString(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.COUSE_PRICE])));
			model.setCouseUrl(cursor.getString(cursor.getColumnIndex(ChatModel.COLUMN_NAME[ChatModel.COUSE_URL])));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
	
	public List<ChatModel> getMessageList() {
		List<ChatModel> list = new LinkedList<ChatModel>();
		List<ChatModel> audienceList = new LinkedList<ChatModel>();
		int[] audienceTypes= {
				AudienceType.SINGLE.value(),
				AudienceType.GROUP.value(),
				AudienceType.AUDIENCE_AD.value(),
				AudienceType.AUDIENCE_VIRTUAL.value(),
		};
		Cursor cursor =null;
		try {
			openReadableDB();
			// one row per audience for each audience type
			for (int i = 0; i < audienceTypes.length; i++) {
				// SQLite fills the bare columns of a max() aggregate from the row holding the
				// maximum, so each group yields one row per audience id for this type. Rows are
				// collected type by type, and the type order above sets the order of the final
				// list.
				cursor = query("select max  ( "
						+ ChatModel.COLUMN_NAME[ChatModel.MSG_TIME]
						+ " ) " + ", * from chat_log_table where "
						+ ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE]
						+ " = " + audienceTypes[i] + " group by "
						+ ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID]
						+ " order by "
						+ ChatModel.COLUMN_NAME[ChatModel.MSG_TIME]
						+ " desc ");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ChatModel model = createChatModel(cursor);
						audienceList.add(model);
					}
				}
			}
			// latest message of each audience
			for (ChatModel chatModel : audienceList) {
				cursor = query("select * from chat_log_table where "
						+ ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE]
						+ " = " + chatModel.getSenderType() + " and "
						+ ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID]
						+ " = " + chatModel.getAudienceId() + " order by "
						+ ChatModel.COLUMN_NAME[ChatModel.MSG_TIME]
						+ " desc " + " limit 1");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ChatModel model = createChatModel(cursor);
						list.add(model);
					}
				}
			}
			closeDb(cursor);
		} catch (Exception e) {
			closeDb(cursor);
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return list;
	}
	
	public int getUnReadCountByAudience(int audienceId, int audienceType) {
		int count = 0;
		Cursor cursor =null;
		try {
			openReadableDB();
			cursor = query("select * from chat_log_table where "
					+ ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID]
							+ " = " + audienceId + " and "
					+ ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE]
							+ " = " + audienceType + " and "
					+ ChatModel.COLUMN_NAME[ChatModel.IS_READ]
					+ " = 0");
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			closeDb(cursor);
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return count;
	}
	
	public int getAllUnReadCount() {
		int count = 0;
		Cursor cursor =null;
		try {
			openReadableDB();
			cursor = query("select * from chat_log_table where "
					+ ChatModel.COLUMN_NAME[ChatModel.IS_READ]
					+ " = 0");
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			closeDb(cursor);
		    e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
		return count;
	}
	
	public void updateUnReadState(String id, int audienceType) {
		try {
			openWritableDB();
			// The unread count is taken before the rows are marked read, so the notify counter
			// drops by exactly the messages being cleared. A non-numeric id throws here and is
			// caught before anything changes.
			int unread = getUnReadCountByAudience(Integer.parseInt(id), audienceType);
			ContentValues values = new ContentValues();
			values.put(ChatModel.COLUMN_NAME[ChatModel.IS_READ],
					true);
			// This update matches audience id only, across every audience type. The count above
			// was taken for a single type.
			update("chat_log_table",values,
					ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID] + "= ?",
					new String[] { id });
			mMapSender.remove(Integer.valueOf(id));
			mNewNotifyMessageCount -= unread;

			// Dispatches the same event id as deleteChatByAudience after the read flags change.
			EventCenter.dispatch(new Event(Source.MSG_READ_STATE));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	String getTableName() {
		return "chat_log_table";
	}

	public boolean deleteChatByAudience(int contactId, int contactType) {
		boolean delete = false;
		try {
			openWritableDB();
			// Deletes only rows matching both audience id and audience type.
			delete = delete("chat_log_table", ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID]
					+ " = ?" + " and " + ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE]
					+ " = ?", new String[] { contactId + "",contactType+"" });

			Log.e(TAG,"audienceId: "+contactId+" audienceType: "+contactType);

			EventCenter.dispatch(new Event(Source.MSG_READ_STATE));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return delete;
	}

	public boolean deleteChatByMixContextId(int contextId) {
		boolean delete = false;
		try {
			openWritableDB();
			delete = delete("chat_log_table", ChatModel.COLUMN_NAME[ChatModel.MIX_CONTEXT_ID]
					+ " = ?", new String[] { contextId + ""});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return delete;
	}

	public boolean deleteChatById(long contextId) {
		boolean delete = false;
		try {
			openWritableDB();
			delete = delete("chat_log_table", ChatModel.COLUMN_NAME[ChatModel.ID]
					+ " = ?", new String[] { contextId + ""});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return delete;
	}

	public int getNotifyMsgCount() {
		return mNewNotifyMessageCount;
	}

	public int getNofifySenderCount() {
		if (mMapSender == null) {
			return 0;
		} else {
			return mMapSender.size();
		}
	}

	public void resetNotifyCount() {
		mMapSender.clear();
		mNewNotifyMessageCount = 0;
		Log.e(TAG,mMapSender.size()+"。。。Count"+mNewNotifyMessageCount);
		Log.e(TAG,"sender=" + mMapSender.size() + ";count=" + mNewNotifyMessageCount);
	}

	public boolean deleteChatExceptGroups() {
		boolean delete = false;
		try {
			openWritableDB();
			// Deletes rows whose audience-type column holds the literal 2.
			delete = delete("chat_log_table", ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE]
					+ " = ?", new String[] { "2" });
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return delete;
	}
	
	
	/**
	 * groupId is compared against COLUMN_NAME[5], the same column that holds the audience type.
	 * Returns true if any row matches both values.
	 */
	public boolean chatPacketId(int packetId,int groupId) {
		boolean isHas = false;
		String sql = chatPacketIdSql(packetId,groupId);
        Cursor cursor = null;
        try {
            openReadableDB();
            cursor = query(sql);
            if (checkCursorAvaible(cursor) && cursor.moveToFirst()) {
                    isHas = true;
            }
            closeDb(cursor);
        } catch (Exception e) {
            closeDb(cursor);
            e.printStackTrace();
        } finally {
            closeDb(cursor);
        }
        return isHas;
	}
	
	
	
	/**
	 * Both values are concatenated into the SQL as integers.
	 */
	private String chatPacketIdSql(int packetId,int groupId) {
		return "select * from chat_log_table where "
				+ ChatModel.COLUMN_NAME[ChatModel.PACKET_ID] + " = "
				+ packetId+" and " + ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE] + " = "
				+groupId;
	}

	public void updateChatSendState(int id, int sendStatus) {
		try {
			openWritableDB();
			ContentValues values = new ContentValues();
			values.put(ChatModel.COLUMN_NAME[ChatModel.MSG_STATE],sendStatus);
			// The status is written only when a row with this id exists.
			if (isHasIdInTable(id)) {
				update("chat_log_table",values,ChatModel.COLUMN_NAME[ChatModel.ID] + "= ?",new String[] { String.valueOf(id)});
			}
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
		}
	}

	public List<ChatModel> getChatListForMsg(String audienceId, int audienceType) {
		List<ChatModel> list = null;
		Cursor cursor =null;
        try {
			openReadableDB();
			list = new LinkedList<ChatModel>();
			String sql = "select * from chat_log_table where "
					+ ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID]
					+ " = ? and "
					+ ChatModel.COLUMN_NAME[ChatModel.SENDER_TYPE]
					+ " = " + audienceType + " and "
					+ ChatModel.COLUMN_NAME[ChatModel.MSG_TYPE]
					+ " = " + MsgType.IMAGE.value() + " order by "
					+ ChatModel.COLUMN_NAME[ChatModel.MSG_TIME]
					+ " desc ";
			cursor = query(sql, new String[] { String.valueOf(audienceId) });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ChatModel model = createChatModel(cursor);
					list.add(0,model);
				}
			}
			closeDb(cursor);
		} catch (Exception e) {
			closeDb(cursor);
			e.printStackTrace();
			return null;
		} finally {
			closeDb(cursor);
		}
		return list;
	}

	public ChatModel getChatByContextId(int contextId) {
		ChatModel model = null;
		Cursor cursor =null;
		try {
			openReadableDB();
			String sql = "select * from chat_log_table where "
					+ ChatModel.COLUMN_NAME[ChatModel.ID]
							+ " = " + contextId;
			cursor = query(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					model = createChatModel(cursor);
				}
			}
			closeDb(cursor);
		} catch (Exception e) {
			closeDb(cursor);
			e.printStackTrace();
			return null;
		} finally {
			closeDb(cursor);
		}
		return model;
	}

	/**
	 * When several rows share this audience and mix context, the last one read is returned.
	 */
	public ChatModel getChatByAudienceIdAndMixId(String audienceId, int mixContextId) {
		ChatModel model = null;
		Cursor cursor =null;
		try {
			openReadableDB();
			String sql = "select * from chat_log_table where "
					+ ChatModel.COLUMN_NAME[ChatModel.AUDIENCE_ID]
					+ " = ? and "+ChatModel.COLUMN_NAME[ChatModel.MIX_CONTEXT_ID]
					+ " = " + mixContextId;
			cursor = query(sql, new String[] { String.valueOf(audienceId) });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					model = createChatModel(cursor);
				}
			}
			closeDb(cursor);
		} catch (Exception e) {
			closeDb(cursor);
			e.printStackTrace();
			return null;
		} finally {
			closeDb(cursor);
		}
		return model;
	}
}
