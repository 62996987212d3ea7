/*
 * Starts a WeChat payment from a JSON order string: bulidWXOrderFromJS creates and registers an
 * API handle, copies the order fields into the static fields of WXPayModel, then either dispatches
 * a WXPAY_FAIL event carrying an HfPayResult when the WeChat client is missing, or calls wxPay,
 * which builds a PayReq from those same static fields and sends it. Because the order lives in
 * shared static fields, each new call overwrites the previous order.
 */
package com.evtenor.pay;

import android.content.Context;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;
import com.evtenor.utils.T;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付.
 * <br/>
 */
public class WXPayForJs {

	private Context mContext;
	private static WXPayForJs instance;
	private IWXAPI msgApi;

	public WXPayForJs(Context context) {
		this.mContext = context;
	}
	/**
	 * Lazily creates one shared instance bound to the application context on first use; the public
	 * constructor can still create separate ones.
	 */
	public static WXPayForJs getInstance() {
		if (instance == null) {
			instance = new WXPayForJs(HFApplication.getContext());
		}
		return instance;
	}

	/** 
	* 功能描述: 从JS传入的JSON中获取微信支付订单并发起支付
	*/ 
	public void bulidWXOrderFromJS(String url) {
		Log.e("WXPayForJs", "url===" + url);
		// 将该app注册到微信
		msgApi = WXAPIFactory.createWXAPI(mContext, null);
		msgApi.registerApp("YOUR_WX_APP_ID");

		try {
			// A missing key makes getString throw JSONException, which is only logged: no event is
			// dispatched, and fields set before that key keep their new values.
			JSONObject json = new JSONObject(url);
			WXPayModel.APP_ID = json.getString("appid");
			WXPayModel.PARTNER_ID = json.getString("partnerid");
			WXPayModel.PREPAY_ID = json.getString("prepayid");
			WXPayModel.PACKAGE = json.getString("_package");
			WXPayModel.NONCESTR = json.getString("noncestr");
			WXPayModel.TIME_STAMP = json.getString("timestamp");
			WXPayModel.SIGN = json.getString("sign");
			WXPayModel.FUNCTION_NAME = json.getString("functionName");

			if (!msgApi.isWXAppInstalled()) {
				T.showShort(HFApplication.getContext(), "您还未安装微信客户端");
				
				HfPayResult result = new HfPayResult();
				result.setCode("3333");
				result.setMsg("客户端未安装微信");
				
				Event wxPayFailEvent = new Event(Source.WXPAY_FAIL);
				wxPayFailEvent.setObject(result);
				EventCenter.dispatch(wxPayFailEvent);
				
			} else {
				wxPay();
			}
		} catch (JSONException e) {
			Log.e("AliPayException", e.toString());
			e.printStackTrace();
		}
	}

	/** 
	* 功能描述: 微信支付(此处为调用微信客户端)
	*/ 
	public void wxPay() {

		if (msgApi != null) {
			PayReq request = new PayReq();
			request.appId = WXPayModel.APP_ID;
			request.partnerId = WXPayModel.PARTNER_ID;
			request.prepayId = WXPayModel.PREPAY_ID;
			request.packageValue = WXPayModel.PACKAGE;
			request.nonceStr = WXPayModel.NONCESTR;
			request.timeStamp = WXPayModel.TIME_STAMP;
			request.sign = WXPayModel.SIGN;

			msgApi.sendReq(request);
		}
	}

}
