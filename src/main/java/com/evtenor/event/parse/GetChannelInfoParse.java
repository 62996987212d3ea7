/*
 * Receives channel information replies and stores each channel as a contact. The constructor runs
 * once, via getInstance; it gets the contact DAO and registers for the channel-info response.
 * update decodes each reply and, when the channel id is non-zero, writes a ContactUserModel with
 * the channel id as user id and the channel name as user name. This class sends no requests and
 * dispatches no events.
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
import com.evtenor.socket.Packet;

public class GetChannelInfoParse implements EventUpdateListener {

	private String TAG = this.getClass().getSimpleName();

	private static GetChannelInfoParse instance;

	/**
	 * Static, but assigned only by the constructor, so it stays tied to the first context.
	 */
	private static ContactUserModelDao mContactUserModelDao;

	private GetChannelInfoParse(Context context) {
		mContactUserModelDao = AppBaseDaoFactory.getContactUserDao(context);

		// 注册监听事件
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetChannelInfoRes, this);
	}

	/**
	 * The first call constructs and registers the instance; later calls return it and ignore
	 * context.
	 */
	public static GetChannelInfoParse getInstance(Context context) {
		if (instance == null) {
			instance = new GetChannelInfoParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_GetChannelInfoRes) {
			try {
				PacketEvent getChannelInfoEvent = (PacketEvent) event;
				Packet packet = getChannelInfoEvent.getPacket();
				HfProtocol.GetChannelInfoRes channelInfoRes = HfProtocol.GetChannelInfoRes
						.parseFrom(packet.getBody());
				Log.e(TAG, "parseGetChannelInfoRes...ChanId==" + channelInfoRes.getChanId() + "...ChanName===" + channelInfoRes.getChanName());
	
				// A zero channel id is skipped, so such a reply stores nothing.
				if(channelInfoRes.getChanId() != 0){  //判断回话ID是否为 0
					ContactUserModel userModel = new ContactUserModel();
					
					// The model records whether the reply carried a name field at all, so a
					// missing name can be told apart from an empty one.
					userModel.setHasUseName(channelInfoRes.hasChanName());
					userModel.setUserId(channelInfoRes.getChanId());
					userModel.setUserName(channelInfoRes.getChanName());
					mContactUserModelDao.updateAndAddUser(userModel, false); 
				}
			} catch (Exception e) {
				// Decode or DAO failures are printed only; the contact is left unchanged.
				e.printStackTrace();
			}
		}
	}
}
