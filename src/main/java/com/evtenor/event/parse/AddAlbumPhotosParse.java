/*
 * Adds photos to an order's album and signals success to listeners. The singleton registers for
 * CMD_AddAlbumPhotosRes when first created. addAlbumPhotos dispatches the request packet, and
 * update reacts to the reply.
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

import java.util.List;

public class AddAlbumPhotosParse implements EventUpdateListener{

	private String TAG = this.getClass().getSimpleName();
	private static AddAlbumPhotosParse instance;
	
	private AddAlbumPhotosParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_AddAlbumPhotosRes, this);
	}
	
	/**
	 * The first call creates and registers the instance; later calls return it unchanged.
	 */
	public static AddAlbumPhotosParse getInstance(Context context){
		if(instance == null){
			instance = new AddAlbumPhotosParse(context);
		}
		return instance;
	}
	
	@Override
	public void update(Event evt) {
		
		if(evt.getId() == ProtoIncPB.CMD_AddAlbumPhotosRes){
			try {
				Packet packet = ((PacketEvent)evt).getPacket();
				HfProtocol.AddAlbumPhotosRes res = HfProtocol.AddAlbumPhotosRes.parseFrom(packet.getBody());
				// This response is checked with getResult rather than getReturnCode. Only 0 leads
				// to an event, and a non-zero result is neither shown nor dispatched.
				if(res.getResult() == 0){
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The success event is dispatched from inside the runOnUiThread
							// Runnable, so its listeners run wherever that Runnable runs, not on
							// the thread that delivered the response.
							EventCenter.dispatch(new Event(Source.ADD_ALBUM_PHOTOS_SUCCESS));
						}
					});
				}
			} catch (Exception e) {
				// A parse failure or wrong event type is only printed.
				e.printStackTrace();
			}
		}
	}
	/**
	 * 添加照片
	 * @param orderId
	 * @param photoIdList
	 */
	public void addAlbumPhotos(String orderId,List<Integer> photoIdList){
		HfProtocol.AddAlbumPhotosReq.Builder builder = HfProtocol.AddAlbumPhotosReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		// Every id in photoIdList is appended in list order, before the order id is set.
		builder.addAllPhotoIdList(photoIdList);
		builder.setOrderId(orderId);
		Packet packet = new Packet(ProtoIncPB.CMD_AddAlbumPhotosReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
