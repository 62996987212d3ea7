/*
 * Fetches the details of one course by id and republishes them as a SocialClassDetailModel. The
 * first getInstance call creates the one instance, which subscribes to CMD_GetActivityDetailsRes.
 * getActivityDeatils sends the course id with the current user id. update copies the reply's
 * course, sponsor, lesson and favourite fields into a model and dispatches it as
 * ACTIVITY_DETAIL_RETURN. Every decoded response is dispatched, and only a thrown exception leads
 * to a message on the UI thread.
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
import com.evtenor.model.SocialClassDetailModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

public class GetActivityDetailsParse implements EventUpdateListener {
	private String TAG = this.getClass().getSimpleName();
	/**
	 * Created lazily by getInstance so the listener is registered once.
	 */
	private static GetActivityDetailsParse instance;

	private GetActivityDetailsParse(Context context) {
		EventCenter.addEventUpdateListener(
				ProtoIncPB.CMD_GetActivityDetailsRes, this);
	}

	public static GetActivityDetailsParse getInstance(Context context) {
		if (instance == null) {
			instance = new GetActivityDetailsParse(context);
		}
		return instance;
	}

	
	@Override
	public void update(Event event) {
		switch (event.getId()) {
	
	  case ProtoIncPB.CMD_GetActivityDetailsRes:
		try {
			HfProtocol.GetActivityDetailsRes res=HfProtocol.GetActivityDetailsRes.parseFrom(((PacketEvent)event).getPacket().getBody());
			// There is no empty or error-code check, so a response with default field values is
			// still turned into a model and dispatched.
			SocialClassDetailModel model=new SocialClassDetailModel();
			model.setCourseId(res.getCourseId());
			model.setCourseTitle(res.getCourseTitle());
			model.setCourseDesc(res.getCourseDesc());
			model.setCourseBannerId(res.getCourseBannerId());
			model.setCourseRanking(res.getCourseRanking());
			model.setCourseCapacity(res.getCourseCapacity());
			model.setCourseDuration(res.getCourseDuration());
			model.setCourseContent(res.getCourseContent());
			model.setCourseTel(res.getCourseTel());
			model.setCommentCount(res.getCommentCount());
			model.setSponsorId(res.getSponsorId());
			model.setSponsorName(res.getSponsorName());
			model.setSponsorDesc(res.getSponsorDesc());
			model.setSponsorHomeUrl(res.getSponsorHomeUrl());
			model.setSponsorVrUrl(res.getSponsorVrUrl());
			// Sponsor tags and lessons are passed on as the protocol's own lists rather than
			// converted into models.
			model.setSponsorTagList(res.getSponsorTagList());
			model.setLessonList(res.getLessonListList());
			model.setbFavourite(res.getBFavourite());
			Log.e(TAG, "res.getLesson.size()==="+res.getLessonListCount());
			Event submiteEvent=new Event(Source.ACTIVITY_DETAIL_RETURN);
			submiteEvent.setObject(model);
			EventCenter.dispatch(submiteEvent);
		} catch (Exception e) {
			// Any exception during decoding or copying, including a failed cast to PacketEvent,
			// ends here: the stack trace is printed, a fixed message goes to T.showShort on the UI
			// thread, and no event is dispatched.
			e.printStackTrace();
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					T.showShort(HFApplication.getContext(), "服务器错误,请重试");
					
				}
			});
		}
		
		
		break;
	

	default:
		break;
	    }
		
	}

	/*
	 * 请求活动详情
	 */
	public void getActivityDeatils(int courseId){
		HfProtocol.GetActivityDetailsReq.Builder builder=HfProtocol.GetActivityDetailsReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		// Only the course id and user id are sent, and the reply is matched by command rather than
		// by course, so a later response replaces what listeners showed.
		builder.setCourseId(courseId);
		Packet packet=new Packet(ProtoIncPB.CMD_GetActivityDetailsReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
		
	}
	
	
	

}
