/*
 * Fetches one campaign's details and rebuilds them as a CampaignInfoModel for the screen.
 * getEventInfo sends the request by campaign id. Once getInstance has registered the object,
 * update parses the reply and copies scalar fields across. It then builds the registration
 * options: two fixed entries, followed by the server's options. Fee options and the refund
 * settings are copied next, and the finished model is dispatched as CAMPAIGN_INFO_RETURN.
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
import com.evtenor.model.CampaignInfoModel;
import com.evtenor.model.FeeOptions;
import com.evtenor.model.RegistionOptions;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

public class GetEventInfoParse implements EventUpdateListener {

	// 打印日志
	private String TAG = this.getClass().getSimpleName();
	// 静态变量
	private static GetEventInfoParse instance = null;

	/**
	 * 获取自身
	 */
	public static GetEventInfoParse getInstance(Context mContext) {
		// Creates the instance lazily. Only the first call registers the listener; the Context is
		// otherwise unused.
		if (instance == null) {
			instance = new GetEventInfoParse(mContext);
		}
		return instance;
	}

	private GetEventInfoParse(Context mContext) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetEventInfoRes, this);
	}

	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_GetEventInfoRes) {
			try {
				// Field copying follows the reply as is; nothing is validated before the model is
				// built.
				HfProtocol.GetEventInfoRes res = HfProtocol.GetEventInfoRes.parseFrom(((PacketEvent)event).getPacket().getBody());
				CampaignInfoModel campaignInfoModel = new CampaignInfoModel();
				campaignInfoModel.setTheme(res.getSubject());
				campaignInfoModel.setBannerId(res.getBannerId());
				campaignInfoModel.setBeginTime(res.getBeginTime());
				campaignInfoModel.setEndTime(res.getEndTime());
				campaignInfoModel.setLocation(res.getLocation());
				campaignInfoModel.setServiceTel(res.getServiceTel());
				// The reply's close time is stored as the model's registration time.
				campaignInfoModel.setRegistionTime(res.getCloseTime());
				campaignInfoModel.setType(res.getType());
				campaignInfoModel.setDetial(res.getDetails());
				campaignInfoModel.setOnlineEvent(res.getIsOnlineEvent());
				List<RegistionOptions> registionOptionsesList = new ArrayList<RegistionOptions>();
				
				// Two fixed options, name and phone, always come first and set only a title, with
				// no type or key id.
				RegistionOptions registionOptions1 = new RegistionOptions();
				registionOptions1.setTitle("名字");
				
				RegistionOptions registionOptions2 = new RegistionOptions();
				registionOptions2.setTitle("手机");
				
				registionOptionsesList.add(registionOptions1);
				registionOptionsesList.add(registionOptions2);
				// Server options are appended after the fixed pair, in reply order. For example,
				// three server options give a list of five.
				for (int i = 0; i < res.getRegOptList().size(); i++) {
					RegistionOptions registionOptions = new RegistionOptions();
					registionOptions.setTitle(res.getRegOptList().get(i).getTitle());
					registionOptions.setType(res.getRegOptList().get(i).getType());
					registionOptions.setKeyId(res.getRegOptList().get(i).getKeyID());
					registionOptionsesList.add(registionOptions);
				}
				Log.e(TAG, "serviceRegistion" + res.getRegOptList().size() + "registionOptionsesList" + registionOptionsesList.size());
				campaignInfoModel.setRegistionOptionsList(registionOptionsesList);
				List<FeeOptions> feeOptionsesList = new ArrayList<FeeOptions>();
				// Fee options keep the reply's order. An empty fee list leaves an empty, non-null
				// list on the model.
				for (int i = 0; i < res.getFeeOptList().size(); i++) {
					FeeOptions feeOptions = new FeeOptions();
					feeOptions.setTitle(res.getFeeOptList().get(i).getTitle());
					feeOptions.setFee(res.getFeeOptList().get(i).getFee());
					feeOptions.setTicketType(res.getFeeOptList().get(i).getTicketType());
					feeOptionsesList.add(feeOptions);
					Log.e(TAG, "feeOptions===" + feeOptions.getTitle() + "getFeeOptList" + res.getFeeOptList().size());
				}
				campaignInfoModel.setFeeOptionsesList(feeOptionsesList);
				// getRefundOpt on a protobuf message returns a default instance when the field is
				// unset, so this reads default values instead of throwing.
				campaignInfoModel.setRefundType(res.getRefundOpt().getType());
				campaignInfoModel.setRefundDays(res.getRefundOpt().getDays());
				campaignInfoModel.setPublishTime(res.getPublishTime());
				campaignInfoModel.setPublisherId(res.getUserId());
				campaignInfoModel.setPublisherIcon(res.getUserIcon());
				campaignInfoModel.setPublisherName(res.getUserName());
				Event eventInfoEvent = new Event(Source.CAMPAIGN_INFO_RETURN);
				eventInfoEvent.setObject(campaignInfoModel);
				// Dispatched only when the whole build succeeds. Any exception above is printed
				// and no event is sent.
				EventCenter.dispatch(eventInfoEvent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获得活动信息
	 * 
	 * @param campaignId
	 */
	public void getEventInfo(int campaignId) {
		HfProtocol.GetEventInfoReq.Builder builder = HfProtocol.GetEventInfoReq.newBuilder();
		// The request pairs the current user id with the campaign id. The reply is matched by
		// command id alone.
		builder.setUserId(MyUserUtil.getUserId());
		builder.setEventId(campaignId);
		Packet p = new Packet(ProtoIncPB.CMD_GetEventInfoReq);
		p.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(p));
	}
}
