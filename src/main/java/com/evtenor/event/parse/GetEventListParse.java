/*
 * Pages through the campaign list. getEventList sends a request whose starting event id comes from
 * the caller's current list, so callers can refresh from the top or continue after the last item.
 * When getInstance has registered the object, update converts each returned item into an
 * EventItem. The whole batch is dispatched as one CAMPAIGN_LIST_RETURN event.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.model.EventItem;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

public class GetEventListParse implements EventUpdateListener {

	// 打印日志
	private String TAG = this.getClass().getSimpleName();
	// 静态变量
	private static GetEventListParse instance = null;

	/**
	 * 获取自身
	 */
	public static GetEventListParse getInstance(Context mContext) {
		// Creates the instance lazily. The listener is registered only when this first instance is
		// built.
		if (instance == null) {
			instance = new GetEventListParse(mContext);
		}
		return instance;
	}

	private GetEventListParse(Context mContext) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetEventListRes, this);
	}

	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_GetEventListRes) {
			try {
				HfProtocol.GetEventListRes res = HfProtocol.GetEventListRes.parseFrom(((PacketEvent)event).getPacket().getBody());
				// An empty page dispatches nothing, so listeners cannot tell an empty result from
				// no reply.
				if (res.getEventListCount() > 0) {
					List<EventItem> eventItemsList = new ArrayList<EventItem>();
					for (HfProtocol.GetEventListRes.EventItem eventItem : res.getEventListList()) {
						EventItem mEventItem = new EventItem();
						Log.e(TAG, "FromIcon()===" + eventItem.getFromIcon() + "FromName()===" + eventItem.getFromName()
								+ "item.getEndTime()===" + eventItem.getEndTime() + "getEventId()===" + eventItem.getEventId());
						mEventItem.setEventId(eventItem.getEventId());
						mEventItem.setBannerId(eventItem.getBannerId());
						mEventItem.setSubject(eventItem.getSubject());
						mEventItem.setLocation(eventItem.getLocation());
						mEventItem.setEndTime(eventItem.getEndTime());
						mEventItem.setFromId(eventItem.getFromId());
						mEventItem.setFromIcon(eventItem.getFromIcon());
						mEventItem.setFromName(eventItem.getFromName());
						mEventItem.setOnlineEvent(eventItem.getIsOnlineEvent());
						// The fee list is handed to the model straight from the reply.
						mEventItem.setFeeList(eventItem.getFeeListList());
						// This loop only logs each fee value and changes nothing.
						for (int i : eventItem.getFeeListList()) {
							Log.e(TAG, "i=======" + i);
						}
						mEventItem.setState(eventItem.getState());
						mEventItem.setBeginTime(eventItem.getBeginTime());
						eventItemsList.add(mEventItem);
					}
					Event eventItemEvent = new Event(Source.CAMPAIGN_LIST_RETURN);
					eventItemEvent.setObject(eventItemsList);
					EventCenter.dispatch(eventItemEvent);
				}
			} catch (Exception e) {
				// A parse or mapping failure is printed and swallowed, and no event is sent for
				// that page.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获得活动列表
	 * 
	 * @param eventItemsList
	 * @param requireType
	 * @param isRefresh 
	 */
	public void getEventList(List<EventItem> eventItemsList, int requireType, boolean isRefresh) {
		HfProtocol.GetEventListReq.Builder builder = HfProtocol.GetEventListReq.newBuilder();
		// The context id is always 1, and the reply handler does not read it.
		builder.setContextid(1);
		builder.setUserId(MyUserUtil.getUserId());
		// This sets the paging cursor. A refresh or an empty list sends 0; otherwise it sends the
		// last item's event id, so a list ending in id 57 asks for entries after 57.
		// eventItemsList must not be null.
		builder.setFromEventId(isRefresh || eventItemsList.size() == 0 ? 0 : eventItemsList.get(eventItemsList.size() - 1).getEventId());
		// Asks for at most 100 items per page.
		builder.setRequireCount(100);
		builder.setRequireType(requireType);
		Packet p = new Packet(ProtoIncPB.CMD_GetEventListReq);
		p.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(p));
	}

}
