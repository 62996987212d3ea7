/*
 * Sends an activity check-in request and turns the server's reply into an app event. The first
 * getInstance call creates the singleton, whose constructor registers it with EventCenter for
 * CMD_ActivityCheckInRes. checkIn then dispatches a PacketEvent carrying the request, and update
 * receives the response packet when it is dispatched back.
 */
package com.evtenor.event.parse;

import android.content.Context;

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

public class ActivityCheckInParse implements EventUpdateListener{

	private String TAG = this.getClass().getSimpleName();
	private static ActivityCheckInParse instance;
	
	private ActivityCheckInParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ActivityCheckInRes, this);
	}
	
	/**
	 * Later calls return the same instance, so the listener is registered only once; the context
	 * passed on those later calls is ignored.
	 */
	public static ActivityCheckInParse getInstance(Context context){
		if(instance == null){
			instance = new ActivityCheckInParse(context);
		}
		return instance;
	}
	
	@Override
	public void update(Event evt) {
		// update is entered only for the response command, because other ids go to other
		// listeners; the cast assumes this event is a PacketEvent.
		if(evt.getId() == ProtoIncPB.CMD_ActivityCheckInRes){
			try {
				Packet packet = ((PacketEvent)evt).getPacket();
				HfProtocol.ActivityCheckInRes res = HfProtocol.ActivityCheckInRes.parseFrom(packet.getBody());
				// Only return code 0 raises SOCIAL_CLASS_SIGN_SUCCESS. Any other code raises no
				// event, so a screen waiting for success hears nothing and the user only sees the
				// fixed message posted through runOnUiThread.
				if(res.getReturnCode() == 0){
					EventCenter.dispatch(new Event(Source.SOCIAL_CLASS_SIGN_SUCCESS));
				}else{
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							T.showShort(HFApplication.getContext(), "服务器错误,请重试");
						}
					});
				}
			} catch (Exception e) {
				// A parse failure or a failed cast ends here, and no event is dispatched.
				e.printStackTrace();
			}
			
		}
	}
	
	
	/**
	 * 上传签到信息
	 * @param orderId
	 * @param photoId
	 * @param clientLatlng
	 * @param clientAddress
	 */
	public void checkIn(String orderId, int photoId, String clientLatlng, String clientAddress){
		HfProtocol.ActivityCheckInReq.Builder builder = HfProtocol.ActivityCheckInReq.newBuilder();
		// The user id comes from MyUserUtil, not from a parameter, so the request is always for
		// the current user.
		builder.setUserId(MyUserUtil.getUserId());
		builder.setOrderId(orderId);
		builder.setPhotoId(photoId);
		builder.setClientLatlng(clientLatlng);
		builder.setClientAddress(clientAddress);
		Packet packet = new Packet(ProtoIncPB.CMD_ActivityCheckInReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
