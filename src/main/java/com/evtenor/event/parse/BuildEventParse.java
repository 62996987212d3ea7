/*
 * Builds the request that publishes a campaign and reports the server's answer to the user.
 * sendBuildEvent copies the logged-in user's fields and a PublishCampaignModel into a
 * BuildEventReq, wraps it in a Packet and dispatches it through EventCenter as a PacketEvent. The
 * CMD_BuildEventRes reply comes back to update, which shows a toast and, on success, fires
 * CAMPAIGN_PUBLISH_SUCCESS. Only the constructor registers the listener, so getInstance must run
 * before replies can be received.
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
import com.evtenor.model.CampaignCostSettingModel;
import com.evtenor.model.CampaignSignUpSettingModel;
import com.evtenor.model.PublishCampaignModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

public class BuildEventParse implements EventUpdateListener{
	
	private String TAG= getClass().getSimpleName();
	
	private static BuildEventParse instance;
	
	/**
	 * Registering here adds the listener exactly once, when getInstance first builds the instance.
	 */
	private BuildEventParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_BuildEventRes, this);
	}
	public static BuildEventParse getInstance(Context context) {
		if(instance==null){
			instance=new BuildEventParse(context);
		}
		return instance;
	}
	@Override
	public void update(Event event) {
		if(event.getId()==ProtoIncPB.CMD_BuildEventRes){
			try {
				// The body is decoded as protobuf; a malformed body throws, the exception is
				// printed in the catch below, and no toast is shown.
				final HfProtocol.BuildEventRes res=HfProtocol.BuildEventRes.parseFrom(((PacketEvent) event).getPacket().getBody());
				// Toasts must be shown on the main thread, so result handling is posted there.
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						
						// A reply that carries an event id counts as a successful publish; any
						// other reply is reported as a failure.
						if(res.hasEventId()){
							T.showShort(HFApplication.getContext(), "发布活动成功");
							EventCenter.dispatch(new Event(Source.CAMPAIGN_PUBLISH_SUCCESS));
						}else{
							T.showShort(HFApplication.getContext(), "发布活动失败");
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 发布活动
	 */
	public void sendBuildEvent(String eventUuid,PublishCampaignModel model){
		HfProtocol.BuildEventReq.Builder builder=HfProtocol.BuildEventReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		builder.setUserIcon(Integer.parseInt(MyUserUtil.getIconUrl()));
		builder.setUserName(MyUserUtil.getUserName());
		builder.setEventUuid(eventUuid);
		if(model.getBannerId()!=0){
			builder.setBannerId(model.getBannerId());
		}
		builder.setEventStatus(1);
		builder.setSubject(model.getTheme());
		// Each time value is turned into a string and parsed back as an int, so a value outside
		// the int range throws NumberFormatException and nothing is sent.
		builder.setBeginTime(Integer.parseInt(String.valueOf(model.getBeginTime())));
		builder.setEndTime(Integer.parseInt(String.valueOf(model.getEndTime())));
		builder.setCloseTime(Integer.parseInt(String.valueOf(model.getRegistionTime())));
		builder.setLocation(model.getLocation());
		builder.setServiceTel(model.getServiceTel());
		builder.setType(1);
		builder.setDetails(model.getDetial());			
		builder.setIsOnlineEvent(model.isOnlineEvent());			
		
		//添加报名设置，活动id order 从2 开始
		for (int i = 0; i < model.getSignUpSettingList().size(); i++) {
			// Entries 0 and 1 add no option; with four entries only indices 2 and 3 become
			// options, each with its list index as keyID.
			if(i==0||i==1){
				
			}else{				
				HfProtocol.BuildEventReq.RegistionOptions.Builder regOptBuilder=builder.addRegOptBuilder();
				regOptBuilder.setTitle(((CampaignSignUpSettingModel) model.getSignUpSettingList().get(i)).getItemName());
				regOptBuilder.setType(1);
				regOptBuilder.setKeyID(i);		
								
				Log.e(TAG, "model.getSignUpSettingList()==="+model.getSignUpSettingList().size()+"name==="+regOptBuilder.getTitle());				
			}						
		}
		
		//添加费用设置
		for (int i = 0; i < model.getCostSettingList().size(); i++) {
			HfProtocol.BuildEventReq.FeeOptions.Builder feeOptBuilder=builder.addFeeOptBuilder();
			feeOptBuilder.setTitle(((CampaignCostSettingModel) model.getCostSettingList().get(i)).getCostName());
			feeOptBuilder.setFee(((CampaignCostSettingModel) model.getCostSettingList().get(i)).getAmount());
			feeOptBuilder.setQuota(0);
			//配置票种
			feeOptBuilder.setTicketType(i);		
			
			Log.e(TAG, "model.getCostSettingList()==="+model.getCostSettingList().size()+"name==="+feeOptBuilder.getTitle()+"fee==="+feeOptBuilder.getFee());				
	}
		
		// The packet uses the request command whose reply, CMD_BuildEventRes, this instance
		// listens for.
		Packet packet=new Packet(ProtoIncPB.CMD_BuildEventReq);
		packet.setBody(builder.build().toByteArray());
		
		Log.e(TAG, "packetBody"+builder.toString());	
		EventCenter.dispatch(new PacketEvent(packet));
	
}
	
	
}
