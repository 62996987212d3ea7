/*
 * Requests the details of one activity lesson and republishes them as a
 * SocialClassPublishLessonDetailModel. The singleton registers for CMD_ActivityGetLessonDetailsRes
 * when it is first created. getActivityLessonDetail dispatches the request packet, and update
 * turns a successful response into a SOCIAL_CLASS_GET_LESSON_DETAIL_RETURN event whose object is
 * the model.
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
import com.evtenor.model.SocialClassPublishLessonDetailModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

public class ActivityGetLessonDetailParse implements EventUpdateListener{

	private String TAG = this.getClass().getSimpleName();
	private static ActivityGetLessonDetailParse instance;
	
	private ActivityGetLessonDetailParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ActivityGetLessonDetailsRes, this);
	}
	
	/**
	 * Creating the instance is what registers it, so this must run before the response arrives or
	 * the reply will have no listener here.
	 */
	public static ActivityGetLessonDetailParse getInstance(Context context){
		if(instance == null){
			instance = new ActivityGetLessonDetailParse(context);
		}
		return instance;
	}
	
	@Override
	public void update(Event evt) {
		if(evt.getId() == ProtoIncPB.CMD_ActivityGetLessonDetailsRes){
			try {
				Packet packet = ((PacketEvent)evt).getPacket();
				HfProtocol.ActivityGetLessonDetailsRes res = HfProtocol.ActivityGetLessonDetailsRes.parseFrom(packet.getBody());
				// Only return code 0 builds a model; other codes pass a fixed message to
				// T.showShort on the UI thread and dispatch nothing.
				if(res.getReturnCode() == 0){
					// Seven response fields are copied one by one: id, name, start and end time,
					// allowed count, duration and limit. A field added to the response must also
					// be copied here to reach listeners.
					SocialClassPublishLessonDetailModel model = new SocialClassPublishLessonDetailModel();
			    	model.setLessonId(res.getLessonId());
					model.setLessonName(res.getLessonName());
					model.setStartTime(res.getStartTime());
					model.setEndTime(res.getEndTime());
					model.setAllowedCount(res.getAllowedCount());
					model.setDuration(res.getDuration());
					model.setLessonLimit(res.getLessonLimit());
			    	Event evt1 = new Event(Source.SOCIAL_CLASS_GET_LESSON_DETAIL_RETURN);
			    	// Listeners receive the model through the event's object and must cast it back
			    	// to SocialClassPublishLessonDetailModel.
			    	evt1.setObject(model);
			    	EventCenter.dispatch(evt1);
				}else{
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							T.showShort(HFApplication.getContext(), "服务器错误,请重试");
						}
					});
				}
			} catch (Exception e) {
				// A malformed body or a wrong event type is only printed, and listeners receive no
				// event.
				e.printStackTrace();
			}
			
		}
	}
	
	
	/**
	 * 获取活动课程详情
	 * @param lessonId
	 */
	public void getActivityLessonDetail(int lessonId){
		HfProtocol.ActivityGetLessonDetailsReq.Builder builder = HfProtocol.ActivityGetLessonDetailsReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		// lessonId is sent as given, together with the current user's id.
		builder.setLessonId(lessonId);
		Packet packet = new Packet(ProtoIncPB.CMD_ActivityGetLessonDetailsReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
