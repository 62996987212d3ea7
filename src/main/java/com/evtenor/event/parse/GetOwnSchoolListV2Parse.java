/*
 * Handles school-list responses shared by several screens and routes each one by the GlobalVar
 * context id it carries. A non-empty list is first saved through ContactSchoolDao, and then one
 * event chosen by the context id is dispatched. Most branches send a bare signal event; the
 * my-school and album branches attach the raw response instead. The response listener and the DAO
 * are both set up only when getInstance first builds the instance.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.ContactSchoolDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.ContactCallBackModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.GlobalVar;

/** 
 * @ClassName: GetOwnSchoolListV2Parse 
 * @Description: 获取学校列表
 */
public class GetOwnSchoolListV2Parse implements EventUpdateListener {
	private String TAG = getClass().getSimpleName();

	private static GetOwnSchoolListV2Parse instance;
	
	/**
	 * Static, but assigned in the constructor, so it is set once getInstance has built the
	 * instance.
	 */
	private static ContactSchoolDao mContactSchoolDao; 
	
	private GetOwnSchoolListV2Parse(Context context) {
		mContactSchoolDao=DaoFactory.getmContactSchoolDao(context); 
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetOwnSchoolListV2Res, this);
	}

	public static GetOwnSchoolListV2Parse getInstance(Context context) {
		if (instance == null) {
			instance = new GetOwnSchoolListV2Parse(context);
		}
		return instance;
	}

	// 事件监听
	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_GetOwnSchoolListV2Res) {
			try {
				PacketEvent pe = (PacketEvent) event;
				Packet pk = pe.getPacket();
				byte[] bodyBytes = pk.getBody();
				HfProtocol.GetOwnSchoolListV2Res res=HfProtocol.GetOwnSchoolListV2Res.parseFrom(bodyBytes);
				Log.e(TAG, "serverAnchor==="+res.getServerAnchor()+"--SchoolList.size===="+res.getSchoolListCount());
				if(res.getSchoolListCount()>0){
					// The schools are stored before any event is dispatched below.
					mContactSchoolDao.addSchoolListByGetOwnSchoolListV2(res.getSchoolListList());
				}else if(res.getContextId()==GlobalVar.CONTACT_GET_SCHOOL_LIST&&res.getSchoolListCount()==0&&mContactSchoolDao.getSchoolList().size()==0){
					EventCenter.dispatch(new Event(Source.CONTACT_NO_DATA));
				}
				// A context id that matches no branch still saves the schools but dispatches
				// nothing.
				if(res.getContextId()==GlobalVar.PUBLIC_PHOTO_GET_SCHOOL_LIST){
					EventCenter.dispatch(new Event(Source.PUBLIC_PHOTO_SCHOOL_LIST));
				}else if(res.getContextId()==GlobalVar.CONTACT_GET_SCHOOL_LIST){
					EventCenter.dispatch(new Event(Source.CONTACT_SCHOOL_UPDATE));
				}else if(res.getContextId()==GlobalVar.SEND_NOTIFY_GET_SCHOOL_LIST){
					EventCenter.dispatch(new Event(Source.SEND_NOTIFY_SHCOOL_LIST));
				}else if (res.getContextId()==GlobalVar.TRANSMIT_GET_SCHOOL_LIST) {
					EventCenter.dispatch(new Event(Source.TRANSMIT_SCHOOL_LIST));
				}else if (res.getContextId()==GlobalVar.REFRESH_GET_SCHOOL_LIST) {  //校信页面刷新
					Event event1=new Event(Source.CONTACT_SCHOOL_UPDATE);
					if(res.getSchoolListCount()>0){
						ContactCallBackModel callBack=new ContactCallBackModel();
						callBack.setNeedClearList(true);
						event1.setObject(callBack);
					}
					EventCenter.dispatch(event1);
				}else if (res.getContextId()==GlobalVar.MY_SCHOOL_GET_SCHOOL_LIST) {  //获取我的班级列表
					// An empty my-school response reports KQ_CARD_SCHOOL_NO_DATA instead of an
					// empty list.
					if(res.getSchoolListCount()>0){
						Event event1=new Event(Source.MY_SCHOOL_LIST);
						event1.setObject(res);
						EventCenter.dispatch(event1);
					}else{
						EventCenter.dispatch(new Event(Source.KQ_CARD_SCHOOL_NO_DATA));
					}
				}else if(res.getContextId()==GlobalVar.ALBUM_GET_SCHOOL_LIST){
					// Album requests get the raw response whatever its size.
					Event event1=new Event(Source.ALBUM_SCHOOL_RETURN);
					event1.setObject(res);
					EventCenter.dispatch(event1);
				}

			} catch (Exception e) {
				// Parse or cast failures are printed, and in that case nothing is stored or
				// dispatched.
				e.printStackTrace();
			}
		}
	}
}
