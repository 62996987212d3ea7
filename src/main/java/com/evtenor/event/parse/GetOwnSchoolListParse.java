/*
 * Pages through the user's school list, with an optional keyword. getOwnSchoolListReq sends the
 * keyword, page, page size and a caller-chosen context id. update republishes the decoded response
 * whole as OWN_SCHOOL_LIST_LOADMORE_RESULT. Receivers read the page, the list and the context id
 * from the protobuf object themselves, so one event serves every caller. The listener exists only
 * after getInstance has built the single instance.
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
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.sp.SharedPrefConstant;

/** 
 * @ClassName: GetOwnSchoolListParse 
 * @Description: 获取班级列表
 */
public class GetOwnSchoolListParse implements EventUpdateListener,SharedPrefConstant {
	private String TAG = getClass().getSimpleName();

	private static GetOwnSchoolListParse instance;
	
	private GetOwnSchoolListParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetOwnSchoolListRes, this);
	}

	public static GetOwnSchoolListParse getInstance(Context context) {
		if (instance == null) {
			instance = new GetOwnSchoolListParse(context);
		}
		return instance;
	}

	// 事件监听
	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_GetOwnSchoolListRes) {
			try {
				PacketEvent pe = (PacketEvent) event;
				Packet pk = pe.getPacket();
				byte[] bodyBytes = pk.getBody();
				HfProtocol.GetOwnSchoolListRes res=HfProtocol.GetOwnSchoolListRes.parseFrom(bodyBytes);
				Log.e(TAG, "res.getPage==="+res.getPage()+"SchoolListCount=="+res.getSchoolListCount());
				Event event1=new Event(Source.OWN_SCHOOL_LIST_LOADMORE_RESULT);
				// Every decoded response is dispatched, even an empty page; nothing here checks
				// the count.
				event1.setObject(res);
				EventCenter.dispatch(event1);
			} catch (Exception e) {
				// A cast or parse failure is printed, and no event is sent.
				e.printStackTrace();
			}
		}
	}
	
	// 获取班级列表请求
	public void getOwnSchoolListReq(String keyWord,int page,int pageNum,int contextId){			
		HfProtocol.GetOwnSchoolListReq.Builder req = HfProtocol.GetOwnSchoolListReq.newBuilder();
		req.setUserId(MyUserUtil.getUserId());
		req.setKeyword(keyWord);
		req.setPage(page);
		// pageNum is sent in the count field, while page is sent separately as the page value.
		req.setCount(pageNum);
		req.setContextId(contextId);
		Log.e(TAG, "userId=="+MyUserUtil.getUserId()+"keyword=="+keyWord+"page==="+page);
		Packet packet = new Packet(ProtoIncPB.CMD_GetOwnSchoolListReq);
		packet.setBody(req.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
