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
import com.evtenor.share.HfShareResult;
import com.evtenor.utils.T;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录与分享回调处理
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	/**
	 * Logging tag taken from the runtime class name.
	 */
	private String TAG =  getClass().getSimpleName();

	private IWXAPI api;
	
	private static final int RETURN_MSG_TYPE_LOGIN = 1; //登录
	@SuppressWarnings("unused")
	private static final int RETURN_MSG_TYPE_SHARE = 2; //分享
	
	/**
	 * The activity exists only to receive the WeChat callback. handleIntent passes the launch
	 * intent to onReq or onResp on this handler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_pay_result);
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		api.handleIntent(getIntent(), this);
	}

	/**
	 * setIntent keeps getIntent() pointing at the latest callback when an existing instance is
	 * reused.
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
		int type = resp.getType();
		HfShareResult shareresult=new HfShareResult();
		if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
			// 代码错误码：-4 拒绝授权
			T.showLong(HFApplication.getContext(), "拒绝授权微信登录");
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			// 代码错误码：-2  用户取消
			if (RETURN_MSG_TYPE_LOGIN == type) {
				T.showLong(HFApplication.getContext(), "取消微信登录");
			}
		} else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// 微信授权成功
			if (RETURN_MSG_TYPE_LOGIN == type) { // 登录回调
				// The cast is valid only because the type was checked as a login response.
				String code = ((SendAuth.Resp) resp).code;
				Event event = new Event(Source.WX_AUTH_SUCCESS);
				event.setObject(code);
				EventCenter.dispatch(event);
			}else {//分享回调 
				Log.e(TAG,"微信分享返回结果成功"+resp.errCode);
				T.showLong(HFApplication.getContext(), "分享成功");
				shareresult.setCode("1111");// 分享结果成功为1111
				shareresult.setMsg("微信分享成功");
				Event event = new Event(Source.WXSHARE_SUCCESS);
				event.setObject(shareresult);
				EventCenter.dispatch(event);
				
			 }
		} else {// 登录失败 type=1,分享失败type=2
			if (RETURN_MSG_TYPE_LOGIN == type) {
				T.showLong(HFApplication.getContext(), "微信登录失败");
			}else {//分享失败回调
				Log.e(TAG,"微信分享返回结果失败"+resp.errCode+resp.errStr);
				T.showLong(HFApplication.getContext(), "分享失败");
				shareresult.setCode("2222");
				shareresult.setMsg("微信分享失败");
				Event event = new Event(Source.WXSHARE_FAIL);
				event.setObject(shareresult);
				EventCenter.dispatch(event);
			}

		}
		// Closes the empty screen in every branch so the user returns to the calling screen.
		finish();
	}

}
