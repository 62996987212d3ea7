/*
 * Sends comments on pictorial photos to the server and logs the server's answer.
 * getCommentPictorialPhoto dispatches the request packet through EventCenter, and the singleton,
 * registered for the comment response, receives the reply in update.
 */
package com.evtenor.event.parse;

import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

/**
 * Description 发送评论及返回数据处理类
 */

public class CommentPictorialPhotoParser implements EventUpdateListener {
	private String TAG = getClass().getSimpleName();
	private static CommentPictorialPhotoParser instance;

	/**
	 * Subscribes to the comment response once, when the singleton is first created.
	 */
	private CommentPictorialPhotoParser() {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_CommentPictorialPhotoRes,this);
	}
	
	public static CommentPictorialPhotoParser getInstance() {
		if(instance == null) {
			instance = new CommentPictorialPhotoParser();
		}
		return instance;
	}
	
	@Override
	public void update(Event event) {
		// Only the comment response is registered, so the cast holds; the result is only logged,
		// and a body that cannot be parsed is printed.
		PacketEvent pEvent = (PacketEvent)event;
		try {
			HfProtocol.CommentPictorialPhotoRes commentRes = HfProtocol.CommentPictorialPhotoRes.parseFrom(pEvent.getPacket().getBody());
			Log.e(TAG, commentRes.getResult() + "");
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the photo's id and comment text together with the current user id.
	 */
	public void getCommentPictorialPhoto(BabyPhotoInfoModel photo) {
		HfProtocol.CommentPictorialPhotoReq.Builder pummentRequest = HfProtocol.CommentPictorialPhotoReq.newBuilder();
		pummentRequest.setUserId(MyUserUtil.getUserId());
		pummentRequest.setPhotoId(photo.getPhotoId());
		pummentRequest.setComment(photo.getComment());
		Packet packet = new Packet(ProtoIncPB.CMD_CommentPictorialPhotoReq);
		packet.setBody(pummentRequest.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
