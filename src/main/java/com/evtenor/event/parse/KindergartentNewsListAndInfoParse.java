/*
 * Requests a kindergarten's news list and its news pages, and parses both replies. The singleton
 * registers for both response commands in its constructor, and update routes each one to its
 * parser by event id. Both request methods use a fixed size of 10. The parsers only log what they
 * read and dispatch no events.
 */
package com.evtenor.event.parse;

import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.socket.Packet;

/**获取幼儿园的新闻列表
 * 获取幼儿园的新闻
 */

public class KindergartentNewsListAndInfoParse implements EventUpdateListener {
	private final String TAG = getClass().getSimpleName();
	private static KindergartentNewsListAndInfoParse instance;
	private KindergartentNewsListAndInfoParse(){
			EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetKindergartenNewsListRes, this);
			EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetKindergartenNewsRes, this);
	}

	public static KindergartentNewsListAndInfoParse getInstance(){
		if (instance == null) {
			instance = new KindergartentNewsListAndInfoParse();
		}
		return instance;
	}
	/**获取幼儿园的新闻列表，每次请求10条
	 * @param kindergartenId 幼儿园的ID*/
	public void getKindergartenNewsListReq(int kindergartenId){
		HfProtocol.GetKindergartenNewsListReq.Builder builder
				= HfProtocol.GetKindergartenNewsListReq.newBuilder();
		// Item count is fixed at 10 and list mark at 0, so every call sends the same request for a
		// given kindergarten.
		builder.setItemCount(10);
		builder.setListMark(0);
		builder.setKindergartenId(kindergartenId);
		Packet packet = new Packet(ProtoIncPB.CMD_GetKindergartenNewsListReq);
		packet.setBody(builder.build().toByteArray());//这句就是协议,后台对应的协议是GetKindergartenNewsListReq
		EventCenter.dispatch(new PacketEvent(packet));
	}

	private void parserKindergartenNewsListRes(Event event) {
		PacketEvent dlgEvent = (PacketEvent) event;
		try {
			HfProtocol.GetKindergartenNewsListRes res = HfProtocol.GetKindergartenNewsListRes
					.parseFrom(dlgEvent.getPacket().getBody());
			// The first title is logged only when the list is non-empty, so an empty reply never
			// reaches getNewsList(0).
			if (res.getNewsListCount() > 0) {
				Log.e(TAG, "" + res.getNewsList(0).getTitle());
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {

		case ProtoIncPB.CMD_GetKindergartenNewsListRes:
			parserKindergartenNewsListRes(event);
			break;
		case ProtoIncPB.CMD_GetKindergartenNewsRes:
			parserKindergartenNews(event);
			break;
		// Any other event id is ignored.
		default:
			break;
		}
	}
	/**获取幼儿园的新闻，每页10条
	 * @param page 请求页数
	 * @param kindergartenId 幼儿园Id*/
	public void getKindergartenNewsReq(int page,int kindergartenId){
		HfProtocol.GetKindergartenNewsReq.Builder builder
				= HfProtocol.GetKindergartenNewsReq.newBuilder();
		// Page size is fixed at 10, and page is passed through as given with no range check here.
		builder.setItemsPerPage(10);
		builder.setPage(page);
		builder.setKindergartenId(kindergartenId);
		Packet packet = new Packet(ProtoIncPB.CMD_GetKindergartenNewsReq);
		packet.setBody(builder.build().toByteArray());//这句就是协议,后台对应的协议是GetKindergartenNewsReq
		EventCenter.dispatch(new PacketEvent(packet));
	}
	private void parserKindergartenNews(Event event) {
		PacketEvent dlgEvent = (PacketEvent) event;
		try {
			HfProtocol.GetKindergartenNewsRes res = HfProtocol.GetKindergartenNewsRes
					.parseFrom(dlgEvent.getPacket().getBody());
			if (res.getNewsListCount() > 0) {
				res.getNewsListList().get(0).getNewsId();
			}
			// Logs the number of news items in the reply, including zero.
			Log.e(TAG,""+res.getNewsListCount());
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

}
