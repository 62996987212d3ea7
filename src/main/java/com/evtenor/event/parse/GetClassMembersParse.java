/*
 * Handles class-member list replies. The first getInstance call registers the object for
 * CMD_GetClassMembersRes. update parses each reply and saves any users. For an empty
 * contact-context reply it raises a no-data event, but only when no local users exist for the
 * contact class. It then sends a Source event chosen by the reply's context id.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.ContactUserDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.ContactCallBackModel;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.MyUserUtil;

public class GetClassMembersParse implements EventUpdateListener{
	//打印日志
	private String TAG = this.getClass().getSimpleName();
	//静态唯一实例对象
	private static GetClassMembersParse instance = null;
	//通讯录数据库操作类mContactUserDao
	private static ContactUserDao mContactUserDao;
	
	/**
	 * Creates the instance lazily. The Context is used only on the first call, to look up the DAO
	 * and register the listener.
	 */
	public static GetClassMembersParse getInstance(Context mContext){
		if (instance == null) {
			instance = new GetClassMembersParse(mContext);
		}
		return instance;
	}
	
	private GetClassMembersParse(Context mContext){
		mContactUserDao = DaoFactory.getmContactUserDao(mContext);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetClassMembersRes, this);
	}
	
	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_GetClassMembersRes) {
			try {
				HfProtocol.GetClassMembersRes mGetClassMembersRes = HfProtocol.GetClassMembersRes.parseFrom(((PacketEvent)event).getPacket().getBody());
				Log.e(TAG, "serverAnchor===" + mGetClassMembersRes.getServerAnchor() + "--UserList.size====" + mGetClassMembersRes.getUserListCount());
				if (mGetClassMembersRes.getUserListCount() > 0) {
					// Users are saved for every context id, with no school or class id passed,
					// unlike the class-list handler.
					mContactUserDao.addUserListByGetUserListV2(mGetClassMembersRes.getUserListList());
				}else {
					// Only the contact context reports no data, and only if the contact class has
					// no stored users, so a cached list stays on screen.
					if (mGetClassMembersRes.getContextId() == GlobalVar.CONTACT_GET_USER_LIST) {
						if (mGetClassMembersRes.getUserListCount() == 0) {
							if (mContactUserDao.getUserListByClassId(MyUserUtil.getContactClassId()).size() == 0) {
								EventCenter.dispatch(new Event(Source.CONTACT_NO_DATA));
							}
						}
					}
				}
				// Context ids outside these three branches store users but dispatch no update
				// event.
				if (mGetClassMembersRes.getContextId() == GlobalVar.CONTACT_GET_USER_LIST) {
					EventCenter.dispatch(new Event(Source.CONTACT_USER_UPDATE));
				}else if (mGetClassMembersRes.getContextId() == GlobalVar.TRANSMIT_GET_USER_LIST) {
					EventCenter.dispatch(new Event(Source.TRANSMIT_USER_LIST));
				}else if (mGetClassMembersRes.getContextId() == GlobalVar.REFRESH_GET_USER_LIST) {
					// Refresh reuses the contact update event. Only a non-empty refresh attaches a
					// model asking listeners to clear their list first.
					Event mEvent = new Event(Source.CONTACT_USER_UPDATE);
					if (mGetClassMembersRes.getUserListCount() > 0) {
						ContactCallBackModel mContactCallBackModel = new ContactCallBackModel();
						mContactCallBackModel.setNeedClearList(true);
						mEvent.setObject(mContactCallBackModel);
					}
					EventCenter.dispatch(mEvent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
