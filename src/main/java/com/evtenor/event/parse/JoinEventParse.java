/*
 * Signs the user up for an event and handles the server's answer on the UI thread. joinEvent turns
 * a list of sign-up forms, each with its option items, into a JoinEventReq and dispatches it. The
 * singleton registers for CMD_JoinEventRes and parses the reply in update. On success, a non-zero
 * fee leads to a payment model being dispatched and a zero fee dispatches a plain success event.
 * Other results only show a toast.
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
import com.evtenor.model.CampaignSignUpInfoModel;
import com.evtenor.model.CampaignWxPayModel;
import com.evtenor.model.OptionItemModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

import java.util.List;

/**
 * 报名
 */

public class JoinEventParse implements EventUpdateListener {
	private String TAG = getClass().getSimpleName();
	private static JoinEventParse instance;

	private JoinEventParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_JoinEventRes,this);
	}

	public static JoinEventParse getInstance(Context context) {
		if (instance == null) {
			instance = new JoinEventParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_JoinEventRes) {
			try {
				// Declared final so the Runnable below can capture it; parsing runs on the calling
				// thread and only the reactions are posted to the UI thread.
				final HfProtocol.JoinEventRes res = HfProtocol.JoinEventRes.parseFrom(((PacketEvent) event).getPacket().getBody());
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Result 1 is success, 2 means the event has no places left, and every
						// other value is a general failure, each with its own toast.
						if (res.getResult() == 1) {
							T.showShort(HFApplication.getContext(), "报名成功");
							// Example: a total fee of 500 builds a payment model with the reply's
							// order id, fee type CNY and fee 500, then sends CAMPAIGN_JOIN_RETURN;
							// a fee of 0 sends CAMPAIGN_JOIN_SUCCESS instead.
							if (res.getTotalFee() != 0) {
								CampaignWxPayModel campaignWxPayModel = new CampaignWxPayModel();
								campaignWxPayModel.setOrderId(res.getOrderID());
								campaignWxPayModel.setFeeType("CNY");
								campaignWxPayModel.setTotalFee(res.getTotalFee());
								Event event = new Event(Source.CAMPAIGN_JOIN_RETURN);
								event.setObject(campaignWxPayModel);
								EventCenter.dispatch(event);
							} else {
								EventCenter.dispatch(new Event(Source.CAMPAIGN_JOIN_SUCCESS));
							}
						} else if (res.getResult() == 2) {
							T.showShort(HFApplication.getContext(), "该活动名额已满");
						} else {
							T.showShort(HFApplication.getContext(), "报名失败");
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 活动报名
	public void joinEvent(String orderUuid, int eventId, List<CampaignSignUpInfoModel> signUpInfoList) {
		HfProtocol.JoinEventReq.Builder builder = HfProtocol.JoinEventReq.newBuilder();
		builder.setEventId(eventId); // 活动Id

		builder.setUserId(MyUserUtil.getUserId()); // 自己的id
		// The icon is sent as an int, so a stored icon value that is not a plain integer makes
		// parseInt throw NumberFormatException before anything is dispatched.
		int userIcon = Integer.parseInt(MyUserUtil.getIconUrl());
		builder.setUserIcon(userIcon); // 图标
		builder.setUserName(MyUserUtil.getUserName()); // 姓名
		// 表单列表
		for (int i = 0; i < signUpInfoList.size(); i++) {
			HfProtocol.JoinEventReq.FormItem.Builder formSetBuilder = builder.addFormSetBuilder();
			formSetBuilder.setName(signUpInfoList.get(i).getName()); // 表单项需要的姓名
			formSetBuilder.setTel(signUpInfoList.get(i).getTel()); // 表单项需要的电话号码
			formSetBuilder.setTicketType(signUpInfoList.get(i).getTicketType()); // 票的类型
			Log.e(TAG,"TicketType==="+formSetBuilder.getTicketType());
			// 每个表单项可以有多个报名项
			for (int j = 0; j < signUpInfoList.get(i).getOptionItemList().size(); j++) {
				// 报名项
				HfProtocol.JoinEventReq.OptionItem.Builder optSetBuilder = HfProtocol.JoinEventReq.OptionItem.newBuilder();
				// Each option item is cast to OptionItemModel, so any other type in the list
				// throws ClassCastException.
				optSetBuilder.setKeyID(((OptionItemModel) signUpInfoList.get(i).getOptionItemList().get(j)).getKeyId()); // 报名项id
				optSetBuilder.addAllValueSetStr(((OptionItemModel) signUpInfoList.get(i).getOptionItemList().get(j)).getStrList());
				optSetBuilder.setItemType(((OptionItemModel) signUpInfoList.get(i).getOptionItemList().get(j)).getItemType()); // 报名项类型
				// Each option gets its own fresh builder, which is added to the current form item.
				formSetBuilder.addOptSet(optSetBuilder);
			}
		}
		builder.setOrderUuid(orderUuid);
		Packet packet = new Packet(ProtoIncPB.CMD_JoinEventReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

}
