/*
 * Loads the activity categories for a city and republishes them as CategoryModel objects. The
 * first getInstance call creates the one instance, which subscribes to CMD_GetActivityCategoryRes.
 * getActivityCategory sends the city name and current user id. update copies each returned
 * category's id and name into a model. A non-empty list is dispatched as
 * ACTIVITY_CATEGORY_LIST_RETURN, while an empty reply only passes a fixed message to T.showShort
 * on the UI thread.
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
import com.evtenor.model.CategoryModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

import java.util.ArrayList;
import java.util.List;

public class GetActivityCategoryParse implements EventUpdateListener {
	private String TAG = this.getClass().getSimpleName();
	/**
	 * Created lazily by getInstance so the listener is registered once.
	 */
	private static GetActivityCategoryParse instance;

	private GetActivityCategoryParse(Context context) {
		EventCenter.addEventUpdateListener(
				ProtoIncPB.CMD_GetActivityCategoryRes, this);
	}

	public static GetActivityCategoryParse getInstance(Context context) {
		if (instance == null) {
			instance = new GetActivityCategoryParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
	
	  case ProtoIncPB.CMD_GetActivityCategoryRes:
		try {
		     // A failed cast or an undecodable body is caught below and only printed, with no
		     // message and no event.
		     final  HfProtocol.GetActivityCategoryRes res=HfProtocol.GetActivityCategoryRes.parseFrom(((PacketEvent)event).getPacket().getBody());
				Log.e(TAG, "res.getCategoryListCount==="+res.getCategoryListCount());
				// Zero categories is handled like a failure, so no event is dispatched and
				// listeners keep whatever list they had.
				if (res.getCategoryListCount()>0) {
					 List<CategoryModel> categoryList=new ArrayList<CategoryModel>();
					 for (HfProtocol.GetActivityCategoryRes.Category category : res.getCategoryListList()) {
						CategoryModel model=new CategoryModel();
						model.setCategoryId(category.getCategoryId());
						model.setCategoryName(category.getCategoryName());
						categoryList.add(model);
					  }
					 // Categories are appended in the order the server sent them.
					 Event submiteEvent=new Event(Source.ACTIVITY_CATEGORY_LIST_RETURN);
					 submiteEvent.setObject(categoryList);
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
	 * 请求活动分类列表
	 */
	public void getActivityCategory(String cityName){
		HfProtocol.GetActivityCategoryReq.Builder builder=HfProtocol.GetActivityCategoryReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		// Protobuf-generated string setters throw NullPointerException on null, so cityName must
		// not be null.
		builder.setCityName(cityName);
		Packet packet=new Packet(ProtoIncPB.CMD_GetActivityCategoryReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
		
	}
	
	
	

}
