/*
 * Fetches one activity order's details and hands them to listeners as an ActivityOrderDetailModel.
 * On first creation the singleton registers for CMD_ActivityGetOrderDetailsRes. getOrderDetail
 * sends the request through EventCenter, and update converts a successful reply into a
 * SOCIAL_CLASS_ORDER_DETAIL_RETURN event carrying the model.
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
import com.evtenor.model.ActivityOrderDetailModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

public class ActivityGetOrderDetailParse implements EventUpdateListener{

	private String TAG = this.getClass().getSimpleName();
	private static ActivityGetOrderDetailParse instance;
	
	private ActivityGetOrderDetailParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ActivityGetOrderDetailsRes, this);
	}
	
	/**
	 * Only the first call creates the instance and registers it; every later call returns that
	 * same instance.
	 */
	public static ActivityGetOrderDetailParse getInstance(Context context){
		if(instance == null){
			instance = new ActivityGetOrderDetailParse(context);
		}
		return instance;
	}
	
	@Override
	public void update(Event evt) {
		if(evt.getId() == ProtoIncPB.CMD_ActivityGetOrderDetailsRes){
			try {
				Packet packet = ((PacketEvent)evt).getPacket();
				HfProtocol.ActivityGetOrderDetailsRes res = HfProtocol.ActivityGetOrderDetailsRes.parseFrom(packet.getBody());
				// A non-zero return code produces no event, only a fixed message passed to
				// T.showShort through runOnUiThread.
				if(res.getReturnCode() == 0){
					// The model takes six fields from the response: order id, pay time, QR code
					// URL, course name, start time and end time.
					final ActivityOrderDetailModel model = new ActivityOrderDetailModel();
					model.setOrderId(res.getOrderId());
					model.setPayTime(res.getPayTime()) ;
					model.setQrcodeUrl(res.getQrcodeUrl());
					model.setCourseName(res.getCourseName());
					model.setStartTime(res.getStartTime());
					model.setEndTime(res.getEndTime());
					Event evt1 = new Event(Source.SOCIAL_CLASS_ORDER_DETAIL_RETURN);
					// The model travels as the event's object; listeners cast it back to
					// ActivityOrderDetailModel.
					evt1.setObject(model);
					EventCenter.dispatch(evt1);
				}else{
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							T.showShort(HFApplication.getContext(), "服务器错误,请重试");
						}
					});
				}
			} catch (Exception e) {
				// Parsing or cast failures are printed and swallowed, so no event reaches
				// listeners.
				e.printStackTrace();
			}
			
		}
	}
	
	
	/**
	 * 获取订单详情
	 *
	 */
	public void getOrderDetail(String orderId) {
		HfProtocol.ActivityGetOrderDetailsReq.Builder builder = HfProtocol.ActivityGetOrderDetailsReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		// orderId is passed through unchanged; the user id is always the current user's.
		builder.setOrderId(orderId);
		Packet packet = new Packet(ProtoIncPB.CMD_ActivityGetOrderDetailsReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
