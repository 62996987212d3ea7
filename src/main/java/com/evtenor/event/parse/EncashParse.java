/*
 * Submits a cash-withdrawal request and reports its outcome. The first getInstance call creates
 * the one instance, which subscribes to CMD_EncashRes. encash dispatches an EncashReq packet built
 * from its arguments and the current user id. update then dispatches ENCASH_SUCCESS when the
 * result is 1, and otherwise passes the server's error message to T.showShort on the UI thread.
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

public class EncashParse implements EventUpdateListener {
	private static EncashParse instance;
	private String TAG=getClass().getSimpleName();

	private EncashParse(Context context) {
		EventCenter.addEventUpdateListener(
				ProtoIncPB.CMD_EncashRes, this);
	}

	public static EncashParse getInstance(Context context) {
		if (instance == null) {
			instance = new EncashParse(context);
		}
		return instance;
	}

	
	

	@Override
	public void update(Event event) {
		switch (event.getId()) {
	
	  case ProtoIncPB.CMD_EncashRes:
		try {
			final  HfProtocol.EncashRes res=HfProtocol.EncashRes.parseFrom(((PacketEvent)event).getPacket().getBody());
		    // Only a result of exactly 1 counts as success; every other value, including 0, takes
		    // the error path and dispatches no event.
		    if (res.getResult()==1) {
				EventCenter.dispatch(new Event(Source.ENCASH_SUCCESS));
				
			}else {
			   // Copied into a final local so the anonymous Runnable can still read it after
			   // update returns.
			   final	String content=res.getErrorMsg();
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						T.showShort(HFApplication.getContext(), content);
						
					}
				});
			}
			
		    
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		break;
	

	default:
		break;
	    }
		
	}



	public void encash(int score,String userName,String account,String tel,int type){
		HfProtocol.EncashReq.Builder builder=HfProtocol.EncashReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		// The score argument goes into the request's money field unchanged, and type becomes the
		// account type.
		builder.setMoney(score);
		builder.setUserName(userName);
		builder.setAccount(account);
		builder.setTel(tel);
		builder.setAccountType(type);
		Packet packet=new Packet(ProtoIncPB.CMD_EncashReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
		
	}
	
	
	

}
