/*
 * Requests a school's class list page by page and turns the reply into UI events. getSchoolClass
 * builds a GetSchoolClassesReq for 20 classes and dispatches it as a PacketEvent. The singleton
 * registers for CMD_GetSchoolClassesRes in its constructor and handles the reply in update.
 * Non-empty replies are stored through the DAO before any event fires, and empty ones are compared
 * against the cached list for that school. The direction field links the two halves: the request
 * stores it and the reply reads it.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.SchoolClassDao;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;

public class GetSchoolClassParse implements EventUpdateListener {
	private static GetSchoolClassParse instance;
	/**
	 * Static and set in the constructor, so it is built from the context of the first getInstance
	 * call only.
	 */
	private static SchoolClassDao mSchoolClassDao;
	private String TAG = getClass().getSimpleName();
	/**
	 * Holds the direction of the latest getSchoolClass call, and each reply is read with whatever
	 * value is here; it is 0 until a request has been sent.
	 */
	private int direction;
	private GetSchoolClassParse(Context context) {
		mSchoolClassDao = AppBaseDaoFactory.getSchoolClassDao(context);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetSchoolClassesRes,
				this);
	}

	public static GetSchoolClassParse getInstance(Context context) {
		if (instance == null) {
			instance = new GetSchoolClassParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_GetSchoolClassesRes) {
			try {
                HfProtocol.GetSchoolClassesRes res =
								HfProtocol.GetSchoolClassesRes.parseFrom(((PacketEvent) event).getPacket().getBody());
				Log.e(TAG,"--ClassList.size===="+res.getClassListCount()+"res.getSchoolId()===="+res.getSchoolId());
				// With classes present, only direction 1 (refresh) or 2 (load more) dispatches an
				// event; any other value still stores the classes but dispatches nothing.
				if(res.getClassListCount()>0){
					mSchoolClassDao.addClassListByGetSchoolClass(res.getClassListList(),res.getSchoolId());
					if(direction==1){
						EventCenter.dispatch(new Event(Source.SCHOOL_CLASS_REFRESH));
					}else if(direction==2){
						EventCenter.dispatch(new Event(Source.SCHOOL_CLASS_LOAD_MORE));
					}
				}else if(res.getClassListCount()==0){
					// An empty reply with no cached classes for this school yields NO_DATA; with a
					// cache it yields one of the no-new-data events below.
					if(mSchoolClassDao.getClassListBySchoolId(res.getSchoolId()).size()==0){
						EventCenter.dispatch(new Event(Source.SCHOOL_CLASS_NO_DATA));
					}else {//有缓存列表
						// The load-more variant carries the school id as its event object, while
						// the other variant carries none.
						if(direction==2){
							Event event2 = new Event(Source.SCHOOL_CLASS_LOAD_MORE_NO_NEW_DATA);
							event2.setObject(res.getSchoolId());
							EventCenter.dispatch(event2);
						}else {
							EventCenter.dispatch(new Event(Source.SCHOOL_CLASS_NO_NEW_DATA));
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	public void getSchoolClass(int schoolId,int direction,int clientAnchor){
	HfProtocol.GetSchoolClassesReq.Builder builder = HfProtocol.GetSchoolClassesReq.newBuilder();
		Log.e(TAG,"schoolId======"+schoolId+"clientAnchor==="+clientAnchor+"direction===="+direction);
	this.direction=direction;
		builder.setSchoolId(schoolId);
		builder.setDirection(direction);
		builder.setClientAnchor(clientAnchor);
		builder.setRequestCount(20);
		Packet packet = new Packet(ProtoIncPB.CMD_GetSchoolClassesReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));

}

}
