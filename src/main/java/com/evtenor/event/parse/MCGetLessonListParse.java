/*
 * Pages through a course's lessons. getMCLessonList asks for up to 50 lessons after the last one
 * the caller already holds. The parser turns the lessons it receives into HomeClassHourModel
 * objects and dispatches them as HOME_CLASS_HOUR_LIST_RETURN, but only when the page is not empty.
 * It then always dispatches the course flags as COURSE_FLAG_RERURN.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.HomeClassHourModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

public class MCGetLessonListParse implements EventUpdateListener {
	private String TAG = getClass().getSimpleName();
	private static MCGetLessonListParse instance;


	
	/**
	 * Created lazily. Registration for CMD_MCGetLessonListRes happens on the first call, and the
	 * context is not kept.
	 */
	public static MCGetLessonListParse getInstance(Context context) {

		if(instance == null){
			instance = new MCGetLessonListParse(context);
		}
		return instance;
	}

	private MCGetLessonListParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_MCGetLessonListRes, this);
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case ProtoIncPB.CMD_MCGetLessonListRes:
			parseMCLessonList(event);
			break;

		}

	}

	/**
	 * 
	 * 此方法描述的是：获取课程的列表
	 */
	public void getMCLessonList(List<HomeClassHourModel> modelList,int courseId,int tradeType,String receipt) {
		HfProtocol.MCGetLessonListReq.Builder builder = HfProtocol.MCGetLessonListReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId()) ;
		builder.setCourseId(courseId) ;
		// The cursor is 0 for an empty list, which starts from the beginning. Otherwise it is the
		// last lesson's id: a list ending with lesson 37 asks for lessons after 37.
		int lessonId = modelList.size() == 0 ?0 : modelList.get(modelList.size()-1).getLessonId() ;
		builder.setFromItemId(lessonId) ;
		int pages = 50 ;
		builder.setPageSize(pages) ;
		// A tradeType of 0 and an empty receipt leave those fields unset in the request.
		if (tradeType != 0) {
			builder.setTradeType(tradeType);
		}
		if (!TextUtils.isEmpty(receipt)) {
			builder.setReceipt(receipt) ;
		}
		
		Packet packet = new Packet(ProtoIncPB.CMD_MCGetLessonListReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
		
	}

	private void parseMCLessonList(Event event){
		try {
			HfProtocol.MCGetLessonListRes  res = HfProtocol.MCGetLessonListRes.parseFrom(((PacketEvent) event).getPacket().getBody());
			Log.e(TAG, "CourseFlags======"+res.getCourseFlags())	;
			// An empty page dispatches no list event, so listeners see only the flags event.
			if (res.getLessonListCount() > 0) {
				List<HomeClassHourModel> list = new ArrayList<HomeClassHourModel>();
			
				for (HfProtocol.MCGetLessonListRes.Lesson lesson : res.getLessonListList()) {
					Log.e(TAG, "lesson.getVideoUrl()==="+lesson.getVideoUrl() + "lesson.getAudioUrl()==="+lesson.getAudioUrl()+"lesson.getFlags()==="+lesson.getFlags());
					HomeClassHourModel model = new HomeClassHourModel() ;
					model.setLessonId(lesson.getLessonId());
					model.setLessonLogo(lesson.getLessonLogo());
					model.setLessonTitle(lesson.getLessonTitle());
					model.setLessonDesc(lesson.getLessonDesc());
					model.setLessonDuration(lesson.getLessonDuration());
					model.setPlays(lesson.getPlays());
					model.setFlags(lesson.getFlags()) ;
					model.setVideoUrl(lesson.getVideoUrl()) ;
					model.setAudioUrl(lesson.getAudioUrl()) ;
					// Every lesson starts unselected, and each one takes the course-wide durations
					// value from the response.
					model.setSelected(false) ;
					model.setCourseDurations(res.getCourseDurations()) ;
					list.add(model) ;
				}		
				Event events = new Event(Source.HOME_CLASS_HOUR_LIST_RETURN) ;
				events.setObject(list);
				EventCenter.dispatch(events);
			}
			// Flags are dispatched after the list event, and also when the page is empty.
			Event eventFlags = new Event(Source.COURSE_FLAG_RERURN) ;
			eventFlags.setObject(res.getCourseFlags());
			EventCenter.dispatch(eventFlags);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
