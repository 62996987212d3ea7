/*
 * Requests a user's details over the socket and turns the reply into local data. getUserDetailReq
 * sends a GetUserDetailsReq packet through EventCenter. The matching response event reaches
 * update, which parses it, saves the user to the contact table and re-broadcasts the full details
 * as a GET_USER_DETAIL event.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.model.ContactUserModel;
import com.evtenor.dao.model.UserDetailModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.sp.SharedPrefConstant;

public class UserDetailParse implements EventUpdateListener, SharedPrefConstant{

	private final String TAG = this.getClass().getSimpleName();
	private static UserDetailParse instance;

	/**
	 * Registration happens once, when getInstance first builds the singleton; the Context argument
	 * is not kept.
	 */
	private UserDetailParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetUserDetailsRes, this);
	}

	public static UserDetailParse getInstance(Context context) {
		if (instance == null) {
			instance = new UserDetailParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case ProtoIncPB.CMD_GetUserDetailsRes:
			parseGetUserDetailRes(event);
			break;

		}
	}
	
	private void parseGetUserDetailRes(Event event){
		try {
			// A body that fails to parse, or an event that is not a PacketEvent, lands in the
			// catch below, so nothing is stored or dispatched for it.
			HfProtocol.GetUserDetailsRes res = HfProtocol.GetUserDetailsRes.parseFrom(((PacketEvent) event).getPacket().getBody());
			Log.e(TAG, "getUserDetails===" + res.getUserDetails() + "getUserName===" + res.getUserName()
					+ "getUserIconUri===" + res.getUserIconUri()  + "getUserType===" + res.getUserType() + "getUserId===" + res.getUserId() );
			UserDetailModel userDetails = new UserDetailModel();
			userDetails.setUserId(res.getUserId());
			userDetails.setUserName(res.getUserName());
			userDetails.setIconUrl(String.valueOf(res.getUserIconUri()));
			userDetails.setUserScope(res.getUserScope());
			userDetails.setUserType(res.getUserType());
			userDetails.setUserDetails(res.getUserDetails());
			// The contact record carries the same fields except the detail text, which only
			// travels in the dispatched event.
			ContactUserModel contactUser = new ContactUserModel();
			contactUser.setUserId(res.getUserId());
			contactUser.setUserName(res.getUserName());
			contactUser.setIconUrl(String.valueOf(res.getUserIconUri()));
			contactUser.setUserScope(res.getUserScope());
			contactUser.setUserType(res.getUserType());
            AppBaseDaoFactory.getContactUserDao(HFApplication.getContext()).updateAndAddUser(contactUser, false);
			Event userEvent = new Event(Source.GET_USER_DETAIL);
			userEvent.setObject(userDetails);
			EventCenter.dispatch(userEvent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns nothing; the reply arrives later through update once the CMD_GetUserDetailsRes
	 * packet comes back.
	 */
	public void getUserDetailReq(int userId){
		HfProtocol.GetUserDetailsReq.Builder reqBuilder = HfProtocol.GetUserDetailsReq.newBuilder();
		reqBuilder.setContext(false);
		reqBuilder.setUserId(userId);
		Packet packet = new Packet(ProtoIncPB.CMD_GetUserDetailsReq);
		packet.setBody(reqBuilder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
