/*
 * Requests information for one school and passes the parsed response on unchanged. getSchoolInfo
 * sends the request, and update republishes the decoded GetMySchoolInfoRes as a MY_SCHOOL_INFO
 * event that listeners read directly. The response listener is registered only when getInstance
 * first builds the single instance.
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

/** 
 * @ClassName: GetMySchoolInfoParse 
 * @Description: 获取班级信息
 */
public class GetMySchoolInfoParse implements EventUpdateListener {
	private String TAG = getClass().getSimpleName();

	private static GetMySchoolInfoParse instance;
	
	private GetMySchoolInfoParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetMySchoolInfoRes, this);
	}

	public static GetMySchoolInfoParse getInstance(Context context) {
		if (instance == null) {
			instance = new GetMySchoolInfoParse(context);
		}
		return instance;
	}

	// 事件监听
	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_GetMySchoolInfoRes) {
			try {
				PacketEvent pe = (PacketEvent) event;
				Packet pk = pe.getPacket();
				byte[] bodyBytes = pk.getBody();
				HfProtocol.GetMySchoolInfoRes res=HfProtocol.GetMySchoolInfoRes.parseFrom(bodyBytes);
				Event event1=new Event(Source.MY_SCHOOL_INFO);
				// The raw protobuf response is attached, so receivers work with the protocol type
				// rather than an app model.
				event1.setObject(res);
				EventCenter.dispatch(event1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// 获取班级信息请求
	public void getSchoolInfo(int schoolid){			
		HfProtocol.GetMySchoolInfoReq.Builder req = HfProtocol.GetMySchoolInfoReq.newBuilder();
		req.setUserId(MyUserUtil.getUserId());
		req.setSchoolId(schoolid);
		// The context id is fixed at zero for every request made here.
		req.setContextId(0);
		Log.e(TAG, "userId=="+MyUserUtil.getUserId()+"schoolid=="+schoolid);
		Packet packet = new Packet(ProtoIncPB.CMD_GetMySchoolInfoReq);
		packet.setBody(req.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
