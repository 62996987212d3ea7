/*
 * Sends an activity comment with ratings and photo ids, and reports the server's verdict as a
 * success or a failure event. The singleton registers itself for CMD_CommentRes on its first
 * getInstance call. activityComment dispatches the request as a PacketEvent, and update later
 * parses the matching CommentRes.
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
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.List;

public class ActivityCommentParse implements EventUpdateListener{

	private String TAG = this.getClass().getSimpleName();
	private static ActivityCommentParse instance;
	
	private ActivityCommentParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_CommentRes, this);
	}
	
	/**
	 * Only the first call constructs and registers the listener; later calls return the cached
	 * instance.
	 */
	public static ActivityCommentParse getInstance(Context context){
		if(instance == null){
			instance = new ActivityCommentParse(context);
		}
		return instance;
	}
	
	@Override
	public void update(Event evt) {
		if(evt.getId() == ProtoIncPB.CMD_CommentRes){
			try {
				Packet packet = ((PacketEvent)evt).getPacket();
				HfProtocol.CommentRes res = HfProtocol.CommentRes.parseFrom(packet.getBody());
				// Unlike the check-in parser, both outcomes are reported as events: return code 0
				// gives ORDER_COMMENT_SUCCESS and any other code gives ORDER_COMMENT_FAIL, both
				// dispatched on the thread that delivered the response.
				if(res.getReturnCode() == 0){
					EventCenter.dispatch(new Event(Source.SOCIAL_CLASS_ORDER_COMMENT_SUCCESS));
				}else{
					EventCenter.dispatch(new Event(Source.SOCIAL_CLASS_ORDER_COMMENT_FAIL));
				}
			} catch (Exception e) {
				// A body that cannot be parsed produces neither event.
				e.printStackTrace();
			}
			
		}
	}
	
	
	/**
	 * 活动评论
	 */
	public void activityComment(String orderId, List<Integer> photoId, String desc, int course_ranking,int sponsor_ranking, int teacher_ranking, int comment_type) {
		HfProtocol.CommentReq.Builder builder = HfProtocol.CommentReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		builder.setDesc(desc);
		builder.setOrderId(orderId);
		// Every id in photoId is appended in list order; an empty list sends a comment with no
		// photos.
		builder.addAllPhotoId(photoId);
		// The three rankings and comment_type are sent as given; no range is checked here.
		builder.setCourseRanking(course_ranking);
		builder.setSponsorRanking(sponsor_ranking);
		builder.setTeacherRanking(teacher_ranking);
		builder.setCommentType(comment_type);
		
		Packet packet = new Packet(ProtoIncPB.CMD_CommentReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
