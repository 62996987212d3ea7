/*
 * Requests the user's balance and publishes it as a BalanceModel. getBalance sends the user id
 * with the MD5 password held by MyUserUtil. update, registered once for the balance response,
 * copies the balance, available balance, tip balance and tip rate into a BalanceModel and
 * dispatches GET_BALANCE_RETURN carrying it. There is no result check, so any reply that decodes
 * is published.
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
import com.evtenor.model.BalanceModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

public class GetBalanceParse implements EventUpdateListener {
	
	private String TAG = this.getClass().getSimpleName();

	private static GetBalanceParse instance;

	private GetBalanceParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetBalanceRes, this);
	}

	/**
	 * The first call constructs and registers the instance; later calls return it and ignore
	 * context.
	 */
	public static GetBalanceParse getInstance(Context context) {
		if (instance == null) {
			instance = new GetBalanceParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_GetBalanceRes) {
			try {
				PacketEvent getBalanceResEvent = (PacketEvent) event;
				Packet packet = getBalanceResEvent.getPacket();
				HfProtocol.GetBalanceRes getBalanceRes = HfProtocol.GetBalanceRes.parseFrom(packet.getBody());
				// Both balances are logged on every reply.
				Log.e(TAG, "res.getBalance()===" + getBalanceRes.getBalance() + "res.getAvailableBalance()==="
						+ getBalanceRes.getAvailableBalance());
				
				BalanceModel balanceModel = new BalanceModel();
				balanceModel.setBalance(getBalanceRes.getBalance());
				balanceModel.setAvailableBalance(getBalanceRes.getAvailableBalance());
				balanceModel.setTipBalance(getBalanceRes.getTipBalance()); //打赏总金额
				balanceModel.setTipRate(getBalanceRes.getTipRate());
				
				Event e = new Event(Source.GET_BALANCE_RETURN);
				e.setObject(balanceModel);
				EventCenter.dispatch(e);
				
			} catch (Exception e) {
				// A reply that fails to decode produces no event, so a listener waiting on
				// GET_BALANCE_RETURN receives nothing.
				e.printStackTrace();
			}
		}
	}
	
	public void getBalance() {
		HfProtocol.GetBalanceReq.Builder balanceBuilder = HfProtocol.GetBalanceReq.newBuilder();		
		balanceBuilder.setUserid(MyUserUtil.getUserId());
		balanceBuilder.setPassword(MyUserUtil.getMd5PassWord());
		
		Packet packet = new Packet(ProtoIncPB.CMD_GetBalanceReq);
		packet.setBody(balanceBuilder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
