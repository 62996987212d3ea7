/*
 * Fetches the current user's children. getMyChildren sends a request tagged with the user id, and
 * the response comes back through the event center to update, which converts it into ChildInfo
 * objects. The result leaves as one of two events: a list when at least one child is returned, and
 * an empty-result event otherwise. getInstance must run first, because the constructor is where
 * the response listener is registered.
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
import com.evtenor.model.ChildInfo;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

/** 
 * @ClassName: GetMyChildrenParse 
 * @Description: 获取我的孩子
 */
public class GetMyChildrenParse implements EventUpdateListener {
	private String TAG = getClass().getSimpleName();

	/**
	 * Built on the first getInstance call; the constructor does not use the context.
	 */
	private static GetMyChildrenParse instance;
	
	private GetMyChildrenParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetMyChildrenRes, this);
	}

	public static GetMyChildrenParse getInstance(Context context) {
		if (instance == null) {
			instance = new GetMyChildrenParse(context);
		}
		return instance;
	}

	// 事件监听
	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_GetMyChildrenRes) {
			try {
				// A failed cast or parse is caught and printed, and then neither result event is
				// dispatched.
				PacketEvent pe = (PacketEvent) event;
				Packet pk = pe.getPacket();
				byte[] bodyBytes = pk.getBody();
				HfProtocol.GetMyChildrenRes res=HfProtocol.GetMyChildrenRes.parseFrom(bodyBytes);
				Log.e(TAG, "res.getChildrenCount()==="+res.getChildrenCount());
				// Zero children sends MY_CHILDREN_IS_NULL instead of an empty list, so listeners
				// have to handle both events.
				if(res.getChildrenCount()>0){
					List<ChildInfo> childList=new ArrayList<ChildInfo>();
					for(HfProtocol.GetMyChildrenRes.ChildInfo child : res.getChildrenList()){
						Log.e(TAG, "child.getUserId()==="+child.getUserId()+"child.getUserName()====="+child.getUserName());
						ChildInfo info=new ChildInfo();
						info.setUserId(child.getUserId());
						info.setUserIcon(child.getUserIcon());
						info.setUserName(child.getUserName());
						info.setUserMobile(child.getUserMobile());
						// Children keep the order in which the response lists them.
						childList.add(info);
					}
					Event event1=new Event(Source.MY_CHILDREN_RETURN);
					event1.setObject(childList);
					EventCenter.dispatch(event1);
				}else{
					EventCenter.dispatch(new Event(Source.MY_CHILDREN_IS_NULL));
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// 获取我的孩子信息请求
	public void getMyChildren(){			
		HfProtocol.GetMyChildrenReq.Builder req = HfProtocol.GetMyChildrenReq.newBuilder();
		req.setUserId(MyUserUtil.getUserId());
		Packet packet = new Packet(ProtoIncPB.CMD_GetMyChildrenReq);
		packet.setBody(req.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
