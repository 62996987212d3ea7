/*
 * Loads the activity areas for a city and republishes them as ActivityAreaModel objects. The first
 * getInstance call creates the one instance, which subscribes to CMD_GetActivityAreaListRes.
 * getActivityAreaList sends the city name and current user id. update turns each returned area
 * into a model that holds its id and name. A non-empty list goes out as ACTIVITY_AREA_LIST_RETURN,
 * while an empty reply only passes a fixed message to T.showShort on the UI thread.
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
import com.evtenor.model.ActivityAreaModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

import java.util.ArrayList;
import java.util.List;

public class GetActivityAreaListParse implements EventUpdateListener {
	private String TAG = this.getClass().getSimpleName();
	/**
	 * Created lazily by getInstance so the listener is registered once.
	 */
	private static GetActivityAreaListParse instance;

	private GetActivityAreaListParse(Context context) {
		EventCenter.addEventUpdateListener(
				ProtoIncPB.CMD_GetActivityAreaListRes, this);
	}

	public static GetActivityAreaListParse getInstance(Context context) {
		if (instance == null) {
			instance = new GetActivityAreaListParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
	
	  case ProtoIncPB.CMD_GetActivityAreaListRes:
		try {
	     // A failed cast or an undecodable body is caught below and only printed, with no message
	     // and no event.
	     final  HfProtocol.GetActivityAreaListRes res=HfProtocol.GetActivityAreaListRes.parseFrom(((PacketEvent)event).getPacket().getBody());
				Log.e(TAG, "res.getAreaListCount==="+res.getAreaListCount());
				// An empty list is handled like a failure, so listeners waiting for the return
				// event receive nothing in that case.
				if (res.getAreaListCount()>0) {
					 List<ActivityAreaModel> areaList=new ArrayList<ActivityAreaModel>();
					 for (HfProtocol.GetActivityAreaListRes.Area area : res.getAreaListList()) {
						ActivityAreaModel model=new ActivityAreaModel();
						model.setAreaId(area.getAreaId());
						model.setAreaName(area.getAreaName());
						areaList.add(model);
					  }
					 // The list keeps the server's order, since areas are appended in the order
					 // they were received.
					 Event submiteEvent=new Event(Source.ACTIVITY_AREA_LIST_RETURN);
					 submiteEvent.setObject(areaList);
					 EventCenter.dispatch(submiteEvent);
				}else {
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							T.showShort(HFApplication.getContext(), "提交失败,请重试");
							
						}
					});
				}
				
				
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		break;
	

	default:
		break;
	    }
		
	}

	/*
	 * 请求活动区域列表
	 */
	public void getActivityAreaList(String cityName){
		HfProtocol.GetActivityAreaListReq.Builder builder=HfProtocol.GetActivityAreaListReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		// Protobuf-generated string setters throw NullPointerException on null, so cityName must
		// not be null.
		builder.setCityName(cityName);
		Packet packet=new Packet(ProtoIncPB.CMD_GetActivityAreaListReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
		
	}
	
	
	

}
