/*
 * Lists the lessons the current user opened and converts each one into a
 * SocialClassPublishLessonModel. The singleton registers for CMD_ActivityGetOwnLessonesRes when it
 * is first created. getActivityOwnLessones sends the request, and update answers with either
 * GET_OWN_LESSON_RETURN carrying the list or GET_OWN_LESSON_NO_DATA when the list is empty.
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
import com.evtenor.model.SocialClassPublishLessonModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityGetOwnLessonesParse implements EventUpdateListener{

	private String TAG = this.getClass().getSimpleName();
	private static ActivityGetOwnLessonesParse instance;
	
	private ActivityGetOwnLessonesParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ActivityGetOwnLessonesRes, this);
	}
	
	/**
	 * Only the first call constructs the instance and registers it with EventCenter.
	 */
	public static ActivityGetOwnLessonesParse getInstance(Context context){
		if(instance == null){
			instance = new ActivityGetOwnLessonesParse(context);
		}
		return instance;
	}
	
	@Override
	public void update(Event evt) {
		if(evt.getId() == ProtoIncPB.CMD_ActivityGetOwnLessonesRes){
			try {
				Packet packet = ((PacketEvent)evt).getPacket();
				HfProtocol.ActivityGetOwnLessonesRes res = HfProtocol.ActivityGetOwnLessonesRes.parseFrom(packet.getBody());
				// The branch depends on the lesson count rather than on a return code. An empty
				// list sends GET_OWN_LESSON_NO_DATA; two lessons send GET_OWN_LESSON_RETURN with a
				// two-element list in server order.
				if(res.getLessonListCount()>0){
					List<SocialClassPublishLessonModel> models = new ArrayList<SocialClassPublishLessonModel>();
					for (HfProtocol.ActivityGetOwnLessonesRes.Lesson item : res.getLessonListList()) {
						// Logs each lesson's name and allowed count at error level under this
						// class's TAG.
						Log.e(TAG, "+item.getLessonName()===="+item.getLessonName()+"item.getAllowedCount()===="+item.getAllowedCount());
						SocialClassPublishLessonModel model = new SocialClassPublishLessonModel();
						// Six fields are copied per lesson: id, name, start time, end time,
						// allowed count and sponsor id.
						model.setLessonId(item.getLessonId());
						model.setLessonName(item.getLessonName());
						model.setStartTime(item.getStartTime());
						model.setEndTime(item.getEndTime());
						model.setAllowedCount(item.getAllowedCount());
						model.setSponsorId(item.getSponsorId());
						models.add(model);
					}
					Event evt1 = new Event(Source.SOCIAL_CLASS_GET_OWN_LESSON_RETURN);
					// Listeners receive the List through the event's object and must cast it back.
					evt1.setObject(models);
					EventCenter.dispatch(evt1);
				}else{
					EventCenter.dispatch(new Event(Source.SOCIAL_CLASS_GET_OWN_LESSON_NO_DATA));
				}
			} catch (Exception e) {
				// A failed parse or cast is printed, and neither event is dispatched.
				e.printStackTrace();
			}
			
		}
	}
	
	
	/**
	 * 获取我开设的 课程列表 
	 */
	public void getActivityOwnLessones(){
		// The request holds only the current user's id.
		HfProtocol.ActivityGetOwnLessonesReq.Builder builder = HfProtocol.ActivityGetOwnLessonesReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		Packet packet = new Packet(ProtoIncPB.CMD_ActivityGetOwnLessonesReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
