/*
 * Turns two server replies into local class rows and screen events, and sends the class-info
 * request. Calling getInstance once creates the object, and that registers it with EventCenter for
 * the class-list and class-info reply commands; from then on every such reply goes to update. A
 * class-list reply is saved under a school id that depends on its context id, and then a Source
 * event for that context is sent. A class-info reply inserts one class row if none exists yet.
 * getClassInfo builds a request and hands it to EventCenter as a PacketEvent, the same wrapper
 * type that update reads replies from.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.ContactClassDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.ContactClassModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.ContactCallBackModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.MyUserUtil;

public class GetClassListV2Parse implements EventUpdateListener{
	//打印日志
	private String TAG = this.getClass().getSimpleName();
	//静态唯一实例对象
	private static GetClassListV2Parse instance = null;
	//班级数据对象
	private static ContactClassDao mContactClassDao;
	
	/**
	 * Creates the instance lazily. The Context matters only on the first call; later calls ignore
	 * it and return the existing object.
	 */
	public static GetClassListV2Parse getInstance(Context context){
		if (instance == null) {
			instance = new GetClassListV2Parse(context);
		}
		return instance;
	}
	
	/**
	 * Private, so getInstance is the only way in. Until it has run once, nothing listens for these
	 * replies.
	 */
	private GetClassListV2Parse(Context context){
		// The DAO is kept in a static field, so it comes from the Context given when the instance
		// is built.
		mContactClassDao = DaoFactory.getmContactClassDao(context);
		// Both commands are registered against this same object, so update must branch on the
		// event id.
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetClassListV2Res, this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetClassInfoRes, this);
	}

	@Override
	public void update(Event event) {
		// Ids other than the two registered commands fall to default and are ignored.
		switch (event.getId()) {
		case ProtoIncPB.CMD_GetClassListV2Res:
			try {
				// The cast assumes a PacketEvent. A wrong event type or a malformed body throws,
				// and the catch below swallows it, so nothing is stored or dispatched for that
				// reply.
				HfProtocol.GetClassListV2Res mGetClassListV2Res = HfProtocol.GetClassListV2Res.parseFrom(((PacketEvent)event).getPacket().getBody());
				Log.e(TAG, "serverAnchor===" + mGetClassListV2Res.getServerAnchor() + "--ClassList.size====" + mGetClassListV2Res.getClassListCount());
				// Rows are stored only for the five list contexts below. The transmit and refresh
				// contexts store under the contact school id, the same as the contact context.
				if (mGetClassListV2Res.getClassListCount() > 0) {
					if (mGetClassListV2Res.getContextId() == GlobalVar.PUBLIC_PHOTO_GET_CLASS_LIST) {
						mContactClassDao.addClassListByGetClassListV2(mGetClassListV2Res.getClassListList(), MyUserUtil.getPublicPhotoSchoolId());
					}else if (mGetClassListV2Res.getContextId() == GlobalVar.SEND_NOTIFY_GET_CLASS_LIST) {
						mContactClassDao.addClassListByGetClassListV2(mGetClassListV2Res.getClassListList(), MyUserUtil.getSendNotifySchoolId());
					}else if (mGetClassListV2Res.getContextId() == GlobalVar.CONTACT_GET_CLASS_LIST) {
						mContactClassDao.addClassListByGetClassListV2(mGetClassListV2Res.getClassListList(), MyUserUtil.getContactSchoolId());
					}else if (mGetClassListV2Res.getContextId() == GlobalVar.TRANSMIT_GET_CLASS_LIST) {
						mContactClassDao.addClassListByGetClassListV2(mGetClassListV2Res.getClassListList(), MyUserUtil.getContactSchoolId());
					}else if (mGetClassListV2Res.getContextId() == GlobalVar.REFRESH_GET_CLASS_LIST) {
						mContactClassDao.addClassListByGetClassListV2(mGetClassListV2Res.getClassListList(), MyUserUtil.getContactSchoolId());
					}
				}else {
					// An empty reply raises CONTACT_NO_DATA only for the contact context, and only
					// when the local table also has no classes for the contact school. Cached rows
					// therefore keep the screen from being told there is no data.
					if (mGetClassListV2Res.getContextId() == GlobalVar.CONTACT_GET_CLASS_LIST) {
						if (mGetClassListV2Res.getClassListCount() == 0) {
							if (mContactClassDao.getClassListBySchoolId(MyUserUtil.getContactSchoolId()).size() == 0) {
								EventCenter.dispatch(new Event(Source.CONTACT_NO_DATA));
							}
						}
					}
				}
				// This step runs whether or not rows were stored. Each context id maps to its own
				// Source event, and an id matching none of these branches dispatches nothing.
				if (mGetClassListV2Res.getContextId() == GlobalVar.PUBLIC_PHOTO_GET_CLASS_LIST) {
					EventCenter.dispatch(new Event(Source.PUBLIC_PHOTO_CLASS_LIST));
				}else if (mGetClassListV2Res.getContextId() == GlobalVar.SEND_NOTIFY_GET_CLASS_LIST) {
					EventCenter.dispatch(new Event(Source.SEND_NOTIFY_CLASS_LIST));
				}else if (mGetClassListV2Res.getContextId() == GlobalVar.CONTACT_GET_CLASS_LIST) {
					EventCenter.dispatch(new Event(Source.CONTACT_CLASS_UPDATE));
				}else if (mGetClassListV2Res.getContextId() == GlobalVar.TRANSMIT_GET_CLASS_LIST) {
					EventCenter.dispatch(new Event(Source.TRANSMIT_CLASS_LIST));
				}else if (mGetClassListV2Res.getContextId() == GlobalVar.ALBUM_CLASS_LIST) {
					// No rows are stored for the album context, so the whole parsed reply travels
					// as the event object for the listener to read.
					Event albumClass = new Event(Source.ALBUM_CLASS_LIST_RETURN);
					albumClass.setObject(mGetClassListV2Res);
					EventCenter.dispatch(albumClass);
				}else if (mGetClassListV2Res.getContextId() == GlobalVar.REFRESH_GET_CLASS_LIST) {
					// A refresh reuses the contact update event. Only a non-empty refresh attaches
					// a ContactCallBackModel with needClearList set; an empty refresh sends the
					// event with no object.
					Event mEvent = new Event(Source.CONTACT_CLASS_UPDATE);
					if (mGetClassListV2Res.getClassListCount() > 0) {
						ContactCallBackModel mContactCallBackModel = new ContactCallBackModel();
						mContactCallBackModel.setNeedClearList(true);
						mEvent.setObject(mContactCallBackModel);
					}
					EventCenter.dispatch(mEvent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ProtoIncPB.CMD_GetClassInfoRes:
			try {
				HfProtocol.GetClassInfoRes mGetClassInfoRes = HfProtocol.GetClassInfoRes.parseFrom(((PacketEvent)event).getPacket().getBody());
				Log.e(TAG, "getClassName===" + mGetClassInfoRes.getClassName());
				ContactClassModel contactClassModel = new ContactClassModel();
				contactClassModel.setClassId(mGetClassInfoRes.getClassId());
				contactClassModel.setClassName(mGetClassInfoRes.getClassName());
				// Inserts only when the class id is absent. An existing row keeps its old name
				// even if the reply carries a different one.
				if (!mContactClassDao.isHasClassInTable(mGetClassInfoRes.getClassId())) {
					mContactClassDao.addContactClassModel(contactClassModel);
				}
				// Sent whether or not a row was inserted.
				EventCenter.dispatch(new Event(Source.MSG_RECEIVE_NOTIFY));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取班级信息
	 * @param classId
	 */
	public void getClassInfo(int classId){
		// The reply is matched only by command id, because the class mark and context are always
		// sent as 0.
		HfProtocol.GetClassInfoReq.Builder builder = HfProtocol.GetClassInfoReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		builder.setClassId(classId);
		builder.setClassMark(0);
		builder.setContext(0);
		Packet packet = new Packet(ProtoIncPB.CMD_GetClassInfoReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
	
}
