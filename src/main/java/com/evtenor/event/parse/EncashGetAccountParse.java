/*
 * Fetches the current user's withdrawal accounts from the server and republishes them as a list of
 * WithdrawalsAccountModel. The first getInstance call creates the single instance, which registers
 * for CMD_EncashGetAccountRes. encashGetAccount sends the request, and update decodes the reply. A
 * non-empty reply is dispatched as WITHDRAWALS_ACCOUNT_RETURN on the thread that delivered it,
 * while an empty one dispatches WITHDRAWALS_ACCOUNT_NODATA from the UI thread.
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
import com.evtenor.model.WithdrawalsAccountModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

public class EncashGetAccountParse implements EventUpdateListener {
	/**
	 * Created lazily by getInstance; the constructor's registration happens only once, so update
	 * is subscribed a single time.
	 */
	private static EncashGetAccountParse instance;
	private String TAG=getClass().getSimpleName();
	private EncashGetAccountParse(Context context) {
		EventCenter.addEventUpdateListener(
				ProtoIncPB.CMD_EncashGetAccountRes, this);
	}

	public static EncashGetAccountParse getInstance(Context context) {
		if (instance == null) {
			instance = new EncashGetAccountParse(context);
		}
		return instance;
	}

	
	

	@Override
	public void update(Event event) {
		switch (event.getId()) {
	
	  case ProtoIncPB.CMD_EncashGetAccountRes:
		try {
			// A failed cast to PacketEvent or an undecodable body is caught below and only
			// printed, so neither event is dispatched.
			HfProtocol.EncashGetAccountRes res=HfProtocol.EncashGetAccountRes.parseFrom(((PacketEvent)event).getPacket().getBody());
			// The list is built only when at least one account came back, so listeners of the
			// return event never receive an empty list.
			if (res.getAccountListCount()>0) {
				List<WithdrawalsAccountModel>accountList=new ArrayList<WithdrawalsAccountModel>();
				for (HfProtocol.EncashGetAccountRes.Account account : res.getAccountListList()) {
					Log.e(TAG, "username==="+account.getUserName());
					WithdrawalsAccountModel model=new WithdrawalsAccountModel();
					model.setAccountType(account.getAccountType());
					model.setAccount(account.getAccount());
					model.setTel(account.getTel());
					model.setUserName(account.getUserName());
					// Every account model starts unselected.
					model.setSelected(false);
					accountList.add(model);
				}
				Event submiteEvent=new Event(Source.WITHDRAWALS_ACCOUNT_RETURN);
				submiteEvent.setObject(accountList);
				EventCenter.dispatch(submiteEvent);
			}else {
				// Only the empty case is dispatched through runOnUiThread, so its listeners run on
				// the UI thread.
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						EventCenter.dispatch(new Event(Source.WITHDRAWALS_ACCOUNT_NODATA));
						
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



	public void encashGetAccount(){
		HfProtocol.EncashGetAccountReq.Builder builder=HfProtocol.EncashGetAccountReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		// The anchor is always sent as 0.
		builder.setClientAnchor(0);
		Packet packet=new Packet(ProtoIncPB.CMD_EncashGetAccountReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
		
	}
	
	
	

}
