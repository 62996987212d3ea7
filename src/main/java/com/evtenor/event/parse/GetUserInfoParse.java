/*
 * Caches user profiles returned by the server and announces the update. The singleton registers
 * for CMD_GetUserInfoRes. For each user in the reply, update builds a ContactUserModel and stores
 * it through the contact-user DAO. When that user is the signed-in one, it also dispatches the
 * user's name. A single CONTACT_USER_UPDATE follows once all users are stored, and an empty reply
 * stores nothing and dispatches nothing.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.ContactUserModelDao;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.utils.MyUserUtil;

/**
 * 获取用户的信息
 */
public class GetUserInfoParse implements EventUpdateListener {

	private static GetUserInfoParse instance;
	/**
	 * Static and set in the constructor, so it is built from the context of the first getInstance
	 * call only.
	 */
	private static ContactUserModelDao mContactUserModelDao;
	private String TAG = getClass().getSimpleName();
	private GetUserInfoParse(Context context) {
		mContactUserModelDao = AppBaseDaoFactory.getContactUserDao(context);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetUserInfoRes,
				this);
	}

	public static GetUserInfoParse getInstance(Context context) {
		if (instance == null) {
			instance = new GetUserInfoParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_GetUserInfoRes) {
			try {
				HfProtocol.GetUserInfoRes res = HfProtocol.GetUserInfoRes
						.parseFrom(((PacketEvent) event).getPacket().getBody());
				Log.e(TAG,"--ItemsCount.size===="+res.getItemsCount());
				if(res.getItemsCount()>0){
					for (HfProtocol.GetUserInfoRes.User userItem : res
							.getItemsList()){
						ContactUserModel model = new ContactUserModel();
						// The has* flags record which optional fields the server actually sent,
						// since the protobuf getters below return default values for unset fields.
						model.setHasIconUrl(userItem.hasUserIconUri());
						model.setHasUseName(userItem.hasUserName());
                        model.setHasUserMark(userItem.hasUserMark());
						model.setHasUserType(userItem.hasUserType());
                        model.setHasUserScope(userItem.hasUserScope());
                        // setUser takes the signed-in user's id and setUserId below takes the
                        // profile's id; the two are equal only for the user's own profile.
                        model.setUser(MyUserUtil.getUserId());

                        model.setUserId(userItem.getUserId());
						model.setUserName(userItem.getUserName());
                        Log.e(TAG, "userItem.getUserName()]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]]"+userItem.getUserName()+" useritem.getuserid "+userItem.getUserId());
                        model.setUserType(userItem.getUserType());
						// The icon field is stored in its string form through String.valueOf.
						model.setIconUrl(String.valueOf(userItem.getUserIconUri()));
                        model.setUserScope(userItem.getUserScope());
						// The profile is saved before the self check, so the own-name event fires
						// after that profile is stored.
						mContactUserModelDao.updateAndAddUser(model,false);
                        if(userItem.getUserId()==MyUserUtil.getUserId()){
                            // 获取到自己的用户名
                            Event event2= new Event(Source.CLASS_GET_USER_INFO);
                            event2.setObject(userItem.getUserName());
                            EventCenter.dispatch(event2);
                        }
					}
					// Sent once per non-empty reply, after the loop, not once per user.
					EventCenter.dispatch(new Event(
							Source.CONTACT_USER_UPDATE));
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

}
