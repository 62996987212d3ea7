package com.evtenor.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.activity.R;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;
import com.evtenor.pay.HfPayResult;
import com.evtenor.utils.T;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private String TAG =  getClass().getSimpleName();

	private IWXAPI api;

	/**
	 * The layout is shown only while the payment callback is handled. The same app id must be used
	 * as when the payment was requested.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_pay_result);
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		api.handleIntent(getIntent(), this);
		
	}

	/**
	 * setIntent keeps getIntent() in step with the callback delivered to a reused instance.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		Log.e(TAG,"onPayFinish,errCode=" + resp.errCode + "openId===" + resp.openId + "transaction===" + resp.transaction);
		HfPayResult payresult=new HfPayResult();
		// errCode 0 shows no toast, unlike the failure branches.
		if (resp.errCode ==0) {//成功
			payresult.setCode("1111");// 支付结果成功为1111
			payresult.setMsg("微信支付成功");
			Event event = new Event(Source.WXPAY_SUCCESS);
			event.setObject(payresult);
			EventCenter.dispatch(event);
		} else if(resp.errCode ==-2){//取消支付
			T.showLong(HFApplication.getContext(), "取消支付");
			payresult.setCode("2222");// 支付结果取消支付为2222
			payresult.setMsg("用户取消微信支付");
			Event event = new Event(Source.WXPAY_FAIL);
			event.setObject(payresult);
			EventCenter.dispatch(event);
		}else{//其他错误
			T.showLong(HFApplication.getContext(), "支付失败");
			payresult.setCode("5555");// 支付结果其他错误为5555
			payresult.setMsg("微信支付失败");
			Event event = new Event(Source.WXPAY_FAIL);
			event.setObject(payresult);
			EventCenter.dispatch(event);
		}
		finish();
	}

}
