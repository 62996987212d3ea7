/*
 * Logs in with, binds or unbinds a WeChat account through the server. wxAuth sends a WxAuthReq
 * with the auth code and action. update handles the WxAuthRes: a zero result stores the new WeChat
 * status through MyUserUtil and dispatches a success event. A non-zero result may post a message
 * on the UI thread.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

/**
 * 绑定微信号
 */
public class WxAuthParse implements EventUpdateListener {

	private String TAG = this.getClass().getSimpleName();
	private static WxAuthParse instance;

	/**
	 * Registration happens once, when getInstance first builds the singleton; the Context argument
	 * is not kept.
	 */
	private WxAuthParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_WxAuthRes,this);
	}

	public static WxAuthParse getInstance(Context context) {
		if (instance == null) {
			instance = new WxAuthParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
			case ProtoIncPB.CMD_WxAuthRes:
				try {
					final HfProtocol.WxAuthRes res = HfProtocol.WxAuthRes.parseFrom(((PacketEvent) event).getPacket().getBody());
					Log.e(TAG, "res.getResult()===" + res.getResult() + "getAction===" + res.getAction());
					// On result 0, action 1 dispatches WX_LOGIN_SUCCESS carrying the whole
					// response, action 2 dispatches WX_BIND_SUCCESS, and any other action is
					// handled as unbind, storing status 0.
					if (res.getResult() == 0) {
						if (res.getAction() == 1)
						{
							MyUserUtil.setWxStatus(1);
							Event wxEvent = new Event(Source.WX_LOGIN_SUCCESS);
							wxEvent.setObject(res);
							EventCenter.dispatch(wxEvent);
						} else if (res.getAction() == 2)
						{
							MyUserUtil.setWxStatus(1);
							Event companyEvent= new Event(Source.WX_BIND_SUCCESS);
							EventCenter.dispatch(companyEvent);
						}
						else {
							MyUserUtil.setWxStatus(0);
							Event comfirmEvent = new Event(Source.WX_UNBIND_SUCCESS);
							EventCenter.dispatch(comfirmEvent);
						}
					}
					else {
						// Non-zero results only produce a message for action 1, or for action 2
						// with result 1 or 2; every other combination is dropped silently. Each
						// message is posted through runOnUiThread, whatever thread delivered the
						// event.
						if (res.getAction() == 1)
						{
							HFApplication.getInstance().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									T.showShort(HFApplication.getContext(),"还未绑定校脸账号");
								}
							});
						}
						else if (res.getAction() == 2)
						{
							if (res.getResult() == 1)
							{
								HFApplication.getInstance().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										T.showShort(HFApplication.getContext(),"微信号已经被绑定");
									}
								});
							}
							else if (res.getResult() == 2)
							{
								HFApplication.getInstance().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										T.showShort(HFApplication.getContext(),"校脸账号已经被绑定");
									}
								});
							}
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	public void wxAuth(String authCode,int authAction)
	{
		HfProtocol.WxAuthReq.Builder reqBuilder = HfProtocol.WxAuthReq.newBuilder();
		reqBuilder.setAuthCode(authCode);
		reqBuilder.setAction(authAction);
		// Action 1 is sent without a user id, while every other action attaches the current user's
		// id.
		if(authAction != 1)
		{
			reqBuilder.setUserId(MyUserUtil.getUserId());
		}
		Packet packet = new Packet(ProtoIncPB.CMD_WxAuthReq);
		Log.e(TAG,"authAction====" + authAction);
		packet.setBody(reqBuilder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
