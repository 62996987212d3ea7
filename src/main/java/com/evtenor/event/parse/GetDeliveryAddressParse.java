/*
 * Fetches the user's delivery address and passes it to listeners. getDeliveryAddress sends a
 * request holding only the user id. When the first getInstance call has registered update for the
 * reply command, update copies the first returned address into a DeliveryAddressModel and
 * dispatches it as DELIVERY_ADDRESS_RETURN.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.DeliveryAddressModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

public class GetDeliveryAddressParse implements EventUpdateListener {

	// 打印日志
	private String TAG = this.getClass().getSimpleName();
	// 静态变量
	private static GetDeliveryAddressParse instance = null;

	/**
	 * 获取自身
	 */
	public static GetDeliveryAddressParse getInstance(Context mContext) {
		// Creates the instance lazily. Registration happens only on this first creation, and the
		// Context is not otherwise used.
		if (instance == null) {
			instance = new GetDeliveryAddressParse(mContext);
		}
		return instance;
	}

	private GetDeliveryAddressParse(Context mContext) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetDeliveryAddressRes, this);
	}

	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_GetDeliveryAddressRes) {
			try {
				HfProtocol.GetDeliveryAddressRes res = HfProtocol.GetDeliveryAddressRes.parseFrom(((PacketEvent)event).getPacket().getBody());
				Log.e(TAG, "res.getAddressListCount()===" + res.getAddressListCount());
				// An empty address list dispatches nothing, so listeners get no event at all
				// rather than an empty model.
				if (res.getAddressListCount() > 0) {
					DeliveryAddressModel deliveryAddressModel = new DeliveryAddressModel();
					// Only the first address is used; any further entries in the reply are
					// ignored.
					deliveryAddressModel.setConsigneeName(res.getAddressListList().get(0).getConsigneeName());
					deliveryAddressModel.setConsigneeTel(res.getAddressListList().get(0).getConsigneeTel());
					deliveryAddressModel.setConsigneeAddress(res.getAddressListList().get(0).getConsigneeAddress());
					deliveryAddressModel.setConsigneeDesc(res.getAddressListList().get(0).getConsigneeDesc());
					Event deliveryAddressEvent = new Event(Source.DELIVERY_ADDRESS_RETURN);
					deliveryAddressEvent.setObject(deliveryAddressModel);
					EventCenter.dispatch(deliveryAddressEvent);
				}
			} catch (Exception e) {
				// A failed parse is printed and swallowed, and no event is sent.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获得送货地址
	 */
	public void getDeliveryAddress(){
		HfProtocol.GetDeliveryAddressReq.Builder builder = HfProtocol.GetDeliveryAddressReq.newBuilder();
		// The request carries only the current user id, so the server decides which addresses come
		// back.
		builder.setUserId(MyUserUtil.getUserId());
		Packet p = new Packet(ProtoIncPB.CMD_GetDeliveryAddressReq);
		p.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(p));
	}
		
	

}
