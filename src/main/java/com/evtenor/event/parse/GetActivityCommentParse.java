/*
 * Pages through the comments of a course and republishes each page along with the course's rating.
 * The first getInstance call creates the one instance, which listens for CMD_GetCommentRes.
 * getActivityCommentList requests a page of 20 comments keyed by a comment id, and update converts
 * each returned comment into a SocialClassCommentModel. A non-empty page dispatches
 * ACTIVITY_COMMENT_LIST_RETURN and then COURSE_RANKING_RERURN, so listeners see the list before
 * the rating. An empty page dispatches only ACTIVITY_COMMENT_LIST_NODATA.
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
import com.evtenor.model.SocialClassCommentModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

public class GetActivityCommentParse implements EventUpdateListener {
	private String TAG = this.getClass().getSimpleName();
	private static GetActivityCommentParse instance;
	private GetActivityCommentParse(Context context) {
		EventCenter.addEventUpdateListener(
				ProtoIncPB.CMD_GetCommentRes, this);
	}

	public static GetActivityCommentParse getInstance(Context context) {
		if (instance == null) {
			instance = new GetActivityCommentParse(context);
		}
		return instance;
	}

	

	@Override
	public void update(Event event) {
		switch (event.getId()) {
	
	  case ProtoIncPB.CMD_GetCommentRes:
		try {
			   // A failed cast or an undecodable body is caught below and only printed, so neither
			   // the list event nor the no-data event is sent.
			   HfProtocol.GetCommentRes res=HfProtocol.GetCommentRes.parseFrom(((PacketEvent)event).getPacket().getBody());
				Log.e(TAG, "res.getAreaListCount==="+res.getCommentListCount());
				if (res.getCommentListCount()>0) {
					 List<SocialClassCommentModel>commentList=new ArrayList<SocialClassCommentModel>();
					 for (HfProtocol.GetCommentRes.Comment comment : res.getCommentListList()) {
						SocialClassCommentModel model=new SocialClassCommentModel();
						model.setCommentId(comment.getCommentId());
						model.setCommentTime(comment.getCommentTime());
						model.setCommentRanking(comment.getCommentRanking());
						model.setCommentContent(comment.getCommentContent());
						model.setFromId(comment.getFromId());
						model.setFromIcon(comment.getFromIcon());
						model.setFromName(comment.getFromName());
						//评论
						model.setCommentList(comment.getComentListList());
						commentList.add(model);
					  }
					 Event submiteEvent=new Event(Source.ACTIVITY_COMMENT_LIST_RETURN);
					 submiteEvent.setObject(commentList);
					 EventCenter.dispatch(submiteEvent);
					 //课程评分
					 Event event0=new Event(Source.COURSE_RANKING_RERURN);
					 event0.setObject(res.getCourseRanking());
					 EventCenter.dispatch(event0);
				}else {
					// Dispatched on the thread that delivered the reply, with no payload.
					EventCenter.dispatch(new Event(Source.ACTIVITY_COMMENT_LIST_NODATA));
				}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		break;
	

	default:
		break;
	    }
		
		
		
	}
	
	
	public void  getActivityCommentList(List<SocialClassCommentModel>list,int refurbis,int courseId,int CommentType){
		HfProtocol.GetCommentReq.Builder builder=HfProtocol.GetCommentReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		int commentId=0;
		// When refurbis is 0, the request sends comment id 0. Any other value sends the id of the
		// last model in list; if list ends with comment id 57, for example, 57 is sent. In that
		// case list must be non-empty, or get(-1) throws IndexOutOfBoundsException.
		commentId=(refurbis==0?0:list.get(list.size()-1).getCommentId());
		// The page size is fixed at 20 whatever the caller passes.
		builder.setPageSize(20);
		builder.setCourseId(courseId);
		builder.setCommentId(commentId);

		builder.setCommentType(CommentType);
		Packet packet=new Packet(ProtoIncPB.CMD_GetCommentReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));

		
	}

}
