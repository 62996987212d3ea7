/*
 * Requests a photo download from the server and turns the reply into app events. The first
 * getInstance call creates the one shared instance, and its constructor subscribes it to
 * CMD_DownloadPhotoRes on EventCenter, so the instance must exist before a reply arrives.
 * downloadPhoto packs a DownloadPhotoReq into a Packet and dispatches it as a PacketEvent. update
 * decodes the matching response and, depending on its return code, either posts a message on the
 * UI thread or dispatches an event that carries a DownloadPhotoModel.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.DownloadPhotoModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

public class DownloadPhotoParse implements EventUpdateListener {
	private String TAG=getClass().getSimpleName();
	/**
	 * Created lazily by the first getInstance call; later calls return it and do not use their
	 * context argument.
	 */
	private static DownloadPhotoParse instance;

	private DownloadPhotoParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_DownloadPhotoRes, this);
	}

	public static DownloadPhotoParse getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadPhotoParse(context);
		}
		return instance;
	}
	
	public void update(Event event) {
		switch (event.getId()) {
		case ProtoIncPB.CMD_DownloadPhotoRes:
			try {
				// The cast assumes every CMD_DownloadPhotoRes event is a PacketEvent; a failed
				// cast or an undecodable body falls into the catch below and is only printed.
				final HfProtocol.DownloadPhotoRes res = HfProtocol.DownloadPhotoRes.parseFrom(((PacketEvent) event).getPacket().getBody());
				Log.e(TAG, "res.getReturnCode()=="+res.getReturnCode()+"res.getPlatformId()==="+res.getPlatformId());
				// Codes 1 and 3 only pass a fixed message to T.showShort on the UI thread and
				// dispatch no event.
				if (res.getReturnCode()==1) {
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							T.showShort(HFApplication.getContext(), "服务器错误,请重试");
							
						}
					});
				}else if (res.getReturnCode()==3) {
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							T.showShort(HFApplication.getContext(), "不允许下载");
							
						}
					});
					
				}else {
					// Any other code copies all response fields into a model, but only codes 0 and
					// 2 choose an event; a code of 4, for example, builds the model and then
					// dispatches nothing.
					DownloadPhotoModel model=new DownloadPhotoModel();
					model.setUserId(res.getUserId());
					model.setPhotoId(res.getPhotoId());
					model.setReturnCode(res.getReturnCode());
					model.setPhotoUrl(res.getPhotoUrl());
					model.setOrderId(res.getOrderId());
					model.setPhotoFee(res.getPhotoFee());
					model.setPhotoAuthorName(res.getPhotoAuthorName());
					model.setPhotoAuthorIcon(res.getPhotoAuthorIcon());
					model.setPhotoAuthorId(res.getPhotoAuthorId());
					model.setFileName(res.getFileName());
					model.setPlatformId(res.getPlatformId());
					model.setTransType(res.getTransType());
					Event submiteEvent=null;
					if (res.getReturnCode()==0) {
						submiteEvent=new Event(Source.PHOTO_CAN_DOWNLOAD);
					}else if (res.getReturnCode()==2) {
						submiteEvent=new Event(Source.PHOTO_NEED_PAY);
					}
					if (submiteEvent!=null) {
						submiteEvent.setObject(model);
						EventCenter.dispatch(submiteEvent);
					}
				}
			    
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;

		default:
			break;
		}
		
	}

	/**
	 * Optional fields are set only when given: a null or empty receipt and a tradeType of 0 are
	 * left out of the request. The user id always comes from MyUserUtil rather than from the
	 * caller.
	 */
	public void downloadPhoto(String singCode,int photoId,String receipt,int tradeType){
		HfProtocol.DownloadPhotoReq.Builder builder=HfProtocol.DownloadPhotoReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		builder.setSignCode(singCode);
		builder.setPhotoId(photoId);
		if (!TextUtils.isEmpty(receipt)) {
			builder.setReceipt(receipt);
		}
		if (tradeType!=0) {
			builder.setTradeType(tradeType);
		}
		Packet packet=new Packet(ProtoIncPB.CMD_DownloadPhotoReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
		
	}

}
