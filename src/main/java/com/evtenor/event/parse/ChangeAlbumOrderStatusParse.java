/*
 * Asks the server to change an album order's status and forwards the confirmed status to the list
 * that made the change. changeAlbumOrderStatus sends the order id, the new status, a context id
 * and a direction. On result 0, update wraps the order id and new status in an
 * AlbumOrderStatusModel and sends it on an event chosen from the reply's context id and direction.
 * A non-zero result shows a retry toast on the UI thread.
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
import com.evtenor.model.AlbumOrderStatusModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

public class ChangeAlbumOrderStatusParse implements EventUpdateListener{
	
	private String TAG= getClass().getSimpleName();
	
	private static ChangeAlbumOrderStatusParse instance;
	
	private ChangeAlbumOrderStatusParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ChangeAlbumOrderStatusRes, this);
	}
	public static ChangeAlbumOrderStatusParse getInstance(Context context) {
		if(instance==null){
			instance=new ChangeAlbumOrderStatusParse(context);
		}
		return instance;
	}
	@Override
	public void update(Event event) {
		if(event.getId()==ProtoIncPB.CMD_ChangeAlbumOrderStatusRes){
			try {
				HfProtocol.ChangeAlbumOrderStatusRes res=HfProtocol.ChangeAlbumOrderStatusRes.parseFrom(((PacketEvent) event).getPacket().getBody());
				Log.e(TAG, "res.getResult()==="+res.getResult()+"res.getContextId()==="+res.getContextId()+"res.getDir()==="+res.getDir()+"res.getOrderId()==="+res.getOrderId()+"res.getNewOrderStatus()==="+res.getNewOrderStatus());
				// Result 0 means the change was accepted; every other value shows the failure
				// toast.
				if(res.getResult()==0){
					AlbumOrderStatusModel model=new AlbumOrderStatusModel();
					model.setOrderId(res.getOrderId());
					model.setOrderStatus(res.getNewOrderStatus());
					//需要判断调用更改订单状态接口的来源
					Event sendEvent=null;
					// Context 0 is split by direction: dir 1 goes to the user's all-albums list,
					// dir 2 to the photographer's.
					if(res.getContextId()==0){
						if(res.getDir()==1){
							sendEvent=new Event(Source.USER_ALL_ALBUM_CHANGE);
						}else if(res.getDir()==2){		
							sendEvent=new Event(Source.PHOTOGRAPHER_ALL_ALBUM_CHANGE);
						}											
						
					}else if(res.getContextId()==6){
						sendEvent=new Event(Source.USER_RECVING_ALBUM_CHANGE);
					}else if(res.getContextId()==2){
						sendEvent=new Event(Source.PHOTOGRAPHER_TAKING_ALBUM_CHANGE);
					}else if(res.getContextId()==5){
						sendEvent=new Event(Source.PHOTOGRAPHER_SENDING_ALBUM_CHANGE);
					}else if(res.getContextId()==4){
						sendEvent=new Event(Source.PHOTOGRAPHER_MAKING_ALBUM_CHANGE);
					}
					// Unlike the failure toast, this dispatch is not posted to the UI thread.
					sendEvent.setObject(model);					
					EventCenter.dispatch(sendEvent);
				}else{
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						public void run() {
							T.showShort(HFApplication.getContext(), "提交失败,请重试");
						}
					});
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 更新订单状态
	 */
	public void changeAlbumOrderStatus(String orderId,int orderStatus,int context,int dir){
		HfProtocol.ChangeAlbumOrderStatusReq.Builder builder=HfProtocol.ChangeAlbumOrderStatusReq.newBuilder();
		Log.e(TAG, "orderId==="+orderId+"orderStatus==="+orderStatus);		
		builder.setUserId(MyUserUtil.getUserId());
		builder.setOrderId(orderId);
		builder.setOrderStatus(orderStatus);
		builder.setContextId(context);
		builder.setDir(dir);
		
		Packet packet=new Packet(ProtoIncPB.CMD_ChangeAlbumOrderStatusReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

}
