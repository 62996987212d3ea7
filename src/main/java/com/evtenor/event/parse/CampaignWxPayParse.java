/*
 * Requests WeChat Pay parameters for a campaign order and routes the server's reply to the
 * matching screen. wxPayEvent sends a WeixinPayReq carrying a caller-chosen context code. update
 * parses the WeixinPayRes, copies its payment and signing fields into a CampaignWxPayModel, and
 * picks the outgoing event by matching the reply's context against the GlobalVar
 * CAMPAIGN_WXPAY_FROM_* constants. Failures are reported on the UI thread as an ALBUM_PAY_FAIL
 * event plus a toast.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.CampaignWxPayModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

public class CampaignWxPayParse implements EventUpdateListener{
	
	private String TAG= getClass().getSimpleName();
	
	private static CampaignWxPayParse instance;
	
	private CampaignWxPayParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_WeixinPayRes, this);
	}
	public static CampaignWxPayParse getInstance(Context context) {
		if(instance==null){
			instance=new CampaignWxPayParse(context);
		}
		return instance;
	}
	@Override
	public void update(Event event) {
		if(event.getId()==ProtoIncPB.CMD_WeixinPayRes){
			try {
				final HfProtocol.WeixinPayRes res=HfProtocol.WeixinPayRes.parseFrom(((PacketEvent) event).getPacket().getBody());
				Log.e(TAG, "res.getReturnCode()==="+res.getReturnCode()+"getContext==="+res.getContext()+"res.getOrderID()=="+res.getOrderID()+"res.getPrepayID()=="+res.getPrepayID()+"res.getPackage()=="+res.getPackage()
				+"res.getPartnerId()=="+res.getPartnerId()+"res.getNonceStr()=="+res.getNonceStr()+"res.getTimeStamp()=="+res.getTimeStamp()+"res.getSign()=="+res.getSign()+"res.getAppID()=="+res.getAppID());								
				// A return code of 1 is the only success path; any other value leads to the error
				// toast.
				if(res.getReturnCode()==1){
					CampaignWxPayModel model=new CampaignWxPayModel();
					model.setOrderId(res.getOrderID());
					model.setPrepayID(res.getPrepayID());
					model.setPackageStr(res.getPackage());
					model.setPartnerId(res.getPartnerId());
					model.setNonceStr(res.getNonceStr());
					model.setTimeStamp(res.getTimeStamp());
					model.setSign(res.getSign());
					model.setAppId(res.getAppID());
					Event sendEvent = null;
					// Three context codes map to the JOIN, ALL and UNPAID return events; any other
					// code leaves sendEvent null and is handled as a failure below.
					if(res.getContext()==GlobalVar.CAMPAIGN_WXPAY_FROM_JOIN){
						sendEvent=new Event(Source.CAMPAIGN_WX_PAY_RETURN_JOIN);
	
					}else if(res.getContext()==GlobalVar.CAMPAIGN_WXPAY_FROM_ALL){							
						sendEvent=new Event(Source.CAMPAIGN_WX_PAY_RETURN_ALL);
					}else if(res.getContext()==GlobalVar.CAMPAIGN_WXPAY_FROM_UNPAID){							
						sendEvent=new Event(Source.CAMPAIGN_WX_PAY_RETURN_UNPAID);
					}
					if(sendEvent==null){
						HFApplication.getInstance().runOnUiThread(new Runnable() {
							public void run() {
								EventCenter.dispatch(new Event(Source.ALBUM_PAY_FAIL));
								T.showShort(HFApplication.getContext(), "微信支付异常,请重试");
								
							}
						});
						// Returning here keeps the null event from reaching setObject.
						return;
					}
					// The model rides on the event so listeners for that Source receive the
					// payment fields; this dispatch runs on the calling thread, not the UI thread.
					sendEvent.setObject(model);
					EventCenter.dispatch(sendEvent);
				}else{
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						public void run() {
							EventCenter.dispatch(new Event(Source.ALBUM_PAY_FAIL));
							T.showShort(HFApplication.getContext(), "系统错误, 请重新提交订单");
							
						}
					});
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * 发起微信支付
	 */
	public void wxPayEvent(CampaignWxPayModel model,int context){
		HfProtocol.WeixinPayReq.Builder builder=HfProtocol.WeixinPayReq.newBuilder();
		
		builder.setContext(context);
		builder.setUserID(MyUserUtil.getUserId());
		builder.setOrderID(model.getOrderId());
		builder.setTotalFee(model.getTotalFee());
		builder.setFeeType(model.getFeeType());
		String ip=HFUtil.getIPAddress(HFApplication.getContext());
		// When no address is found, the string "0.0.0" is sent instead of an empty field.
		if(TextUtils.isEmpty(ip)){
			ip= "0.0.0";			
		}
		Log.e(TAG, "ip============"+ip);				
		builder.setBillCreateIp(ip);
		
		
		Packet packet=new Packet(ProtoIncPB.CMD_WeixinPayReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}

}
