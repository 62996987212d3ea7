/*
 * Fetches the members of one campaign. getEventMemberList sends the request by campaign id. Once
 * getInstance has registered the object, update maps every member in the reply to an
 * EventMemberModel and dispatches the list as EVENT_MEMBER_LIST_RETURN.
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
import com.evtenor.model.EventMemberModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

public class GetEventMemberListParse implements EventUpdateListener {

	// 打印日志
	private String TAG = this.getClass().getSimpleName();
	// 静态变量
	private static GetEventMemberListParse instance = null;

	/**
	 * 获取自身
	 */
	public static GetEventMemberListParse getInstance(Context mContext) {
		// Creates the instance lazily. The Context is unused apart from the first call, which
		// registers the listener.
		if (instance == null) {
			instance = new GetEventMemberListParse(mContext);
		}
		return instance;
	}

	private GetEventMemberListParse(Context mContext) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetEventMemberListRes, this);
	}

	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_GetEventMemberListRes) {
			try {
				HfProtocol.GetEventMemberListRes res = HfProtocol.GetEventMemberListRes.parseFrom(((PacketEvent)event).getPacket().getBody());
				// The list is built and dispatched even when the reply has no members, so
				// listeners receive an empty list rather than no event.
				List<EventMemberModel> eventMemberModelsList = new ArrayList<EventMemberModel>();
				for (HfProtocol.GetEventMemberListRes.Member member : res.getMemberSetList()) {
					EventMemberModel eventMemberModel = new EventMemberModel();
					eventMemberModel.setJoinTime(member.getJoinTime());
					eventMemberModel.setUserIcon(member.getUserIcon());
					// The reply's user id and user name are copied into the model as they arrive.
					eventMemberModel.setUserId(member.getUserID());
					eventMemberModel.setUserName(member.getUserName());
					eventMemberModel.setName(member.getName());
					eventMemberModel.setTicketName(member.getTicketName());
					eventMemberModel.setTicketPrice(member.getTicketPrice());
					Log.e(TAG, "member.getJoinTime()====" + member.getJoinTime()
							+ "member.getTicketPrice()===" + member.getTicketPrice());
					eventMemberModelsList.add(eventMemberModel);
				}
				Event eventMemberEvent = new Event(Source.EVENT_MEMBER_LIST_RETURN);
				eventMemberEvent.setObject(eventMemberModelsList);
				EventCenter.dispatch(eventMemberEvent);

			} catch (Exception e) {
				// A parse failure is printed and swallowed, and no member event is sent.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获得活动成员列表
	 * 
	 * @param campaignId
	 */
	public void getEventMemberList(int campaignId) {
		HfProtocol.GetEventMemberListReq.Builder builder = HfProtocol.GetEventMemberListReq.newBuilder();
		// The request pairs the current user id with the campaign id. Replies are matched only by
		// command id.
		builder.setUserID(MyUserUtil.getUserId());
		builder.setEventID(campaignId);
		Packet p = new Packet(ProtoIncPB.CMD_GetEventMemberListReq);
		p.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(p));

	}
}
