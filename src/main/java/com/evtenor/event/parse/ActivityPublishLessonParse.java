/*
 * Publishes a lesson for a course at a start time and reports success as an app event. The
 * singleton registers for CMD_ActivityPublishLessonRes when first created. publishLesson
 * dispatches the request packet, and update reacts to the response.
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
import com.evtenor.utils.T;

public class ActivityPublishLessonParse implements EventUpdateListener{

	private String TAG = this.getClass().getSimpleName();
	private static ActivityPublishLessonParse instance;
	
	private ActivityPublishLessonParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ActivityPublishLessonRes, this);
	}
	
	/**
	 * Repeated calls return the one instance, so the response listener is registered only once.
	 */
	public static ActivityPublishLessonParse getInstance(Context context){
		if(instance == null){
			instance = new ActivityPublishLessonParse(context);
		}
		return instance;
	}
	
	@Override
	public void update(Event evt) {
		if(evt.getId() == ProtoIncPB.CMD_ActivityPublishLessonRes){
			try {
				Packet packet = ((PacketEvent)evt).getPacket();
				HfProtocol.ActivityPublishLessonRes res = HfProtocol.ActivityPublishLessonRes.parseFrom(packet.getBody());
				// Return code 0 raises SOCIAL_CLASS_PUBLISH_SUCCESS; any other code raises no
				// event and only passes a fixed message to T.showShort on the UI thread.
				if(res.getReturnCode() == 0){
					EventCenter.dispatch(new Event(Source.SOCIAL_CLASS_PUBLISH_SUCCESS));
				}else{
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							T.showShort(HFApplication.getContext(), "服务器错误,请重试");
						}
					});
				}
			} catch (Exception e) {
				// Parse and cast failures are printed and produce no event.
				e.printStackTrace();
			}
			
		}
	}
	
	
	/**
	 * 发布活动课程
	 * @param courseId
	 * @param startTime
	 */
	public void publishLesson(int courseId,long startTime){
		HfProtocol.ActivityPublishLessonReq.Builder builder = HfProtocol.ActivityPublishLessonReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		builder.setCourseId(courseId);
		// The long is narrowed to int, which keeps only its low 32 bits: a value up to
		// 2,147,483,647 passes unchanged, while 2,147,483,648 arrives as -2,147,483,648.
		builder.setStartTime((int)startTime);
		// The end time is always sent as 0; the caller cannot set it.
		builder.setEndTime(0);
		Packet packet = new Packet(ProtoIncPB.CMD_ActivityPublishLessonReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
