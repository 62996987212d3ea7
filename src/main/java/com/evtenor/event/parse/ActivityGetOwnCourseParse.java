/*
 * Lists the courses the current user started and converts them into
 * SocialClassPublishOwnCourseModel objects. Its singleton registers for
 * CMD_ActivityGetOwnCourseRes when first created. getActivityOwnCourse dispatches the request, and
 * update answers with either a RETURN event carrying the list or a NO_DATA event.
 */
package com.evtenor.event.parse;

import android.content.Context;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.SocialClassPublishOwnCourseModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityGetOwnCourseParse implements EventUpdateListener{

	private String TAG = this.getClass().getSimpleName();
	private static ActivityGetOwnCourseParse instance;
	
	private ActivityGetOwnCourseParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ActivityGetOwnCourseRes, this);
	}
	
	/**
	 * The instance, and with it the registration, is created once; later calls reuse it.
	 */
	public static ActivityGetOwnCourseParse getInstance(Context context){
		if(instance == null){
			instance = new ActivityGetOwnCourseParse(context);
		}
		return instance;
	}
	
	@Override
	public void update(Event evt) {
		if(evt.getId() == ProtoIncPB.CMD_ActivityGetOwnCourseRes){
			try {
				Packet packet = ((PacketEvent)evt).getPacket();
				HfProtocol.ActivityGetOwnCourseRes res = HfProtocol.ActivityGetOwnCourseRes.parseFrom(packet.getBody());
				// The branch depends on the course count, not on a return code. For example, three
				// courses give a list of three models in server order, and zero courses give
				// GET_OWN_COURSE_NO_DATA with no object.
				if(res.getCourseListCount() > 0){
					List<SocialClassPublishOwnCourseModel> models = new ArrayList<SocialClassPublishOwnCourseModel>();
					for (HfProtocol.ActivityGetOwnCourseRes.Course item : res.getCourseListList()) {
						SocialClassPublishOwnCourseModel model = new SocialClassPublishOwnCourseModel();
						// Each model copies four fields from the course entry: course id, course
						// name, sponsor id and sponsor name.
						model.setCourseId(item.getCourseId());
						model.setCourseName(item.getCourseName());
						model.setSponsorId(item.getSponsorId());
						model.setSponsorName(item.getSponsorName());
						models.add(model);
					}
					Event evt1 = new Event(Source.SOCIAL_CLASS_GET_OWN_COURSE_RETURN);
					// The event's object is a List of models, which listeners must cast back to
					// that list type.
					evt1.setObject(models);
					EventCenter.dispatch(evt1);
				}else{
					EventCenter.dispatch(new Event(Source.SOCIAL_CLASS_GET_OWN_COURSE_NO_DATA));
				}
			} catch (Exception e) {
				// On a parse error neither RETURN nor NO_DATA is sent, so a screen waiting for one
				// of them gets nothing.
				e.printStackTrace();
			}
			
		}
	}
	
	
	/**
	 * 获取我发起的课程 
	 */
	public void getActivityOwnCourse(){
		// The request carries only the current user's id.
		HfProtocol.ActivityGetOwnCourseReq.Builder builder = HfProtocol.ActivityGetOwnCourseReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		
		Packet packet = new Packet(ProtoIncPB.CMD_ActivityGetOwnCourseReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
