/*
 * Starts an Alipay payment from a JSON request sent by the web page. The callback name goes into
 * the shared static AliPayModel.FUNCTION_NAME, and PayTask.payV2 runs on a new thread against the
 * open ShopActivity. Its resultStatus is then turned into an HfPayResult and sent through
 * EventCenter.
 */
package com.evtenor.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.evtenor.activity.ShopActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;
import com.evtenor.utils.CommonActivityManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 支付宝支付.
 * <br/>
 * 网页传入 {"orderInfo": 服务器签好的订单串, "functionName": 结果回调函数名},
 * 结果以 HfPayResult 通过事件 70(成功) / 76(失败) 发出.
 */
public class AliPayForJs {

	private static AliPayForJs instance;

	public static AliPayForJs getInstance() {
		if (instance == null) {
			instance = new AliPayForJs();
		}
		return instance;
	}

	/**
	 * 功能描述: 从JS传入的JSON中获取支付宝订单并发起支付
	 */
	public void bulidAlipayOrderFromJS(String data) {
		Log.e("AliPayForJs", "data===" + data);
		try {
			// A missing key makes getString throw JSONException, which is logged, and then no
			// payment starts and no event is sent.
			JSONObject json = new JSONObject(data);
			AliPayModel.FUNCTION_NAME = json.getString("functionName");
			final String orderInfo = json.getString("orderInfo");
			final Activity activity = CommonActivityManager.getActivityManager().findActivity(ShopActivity.class);
			// When the activity stack holds no ShopActivity, the request ends here without any
			// result event.
			if (activity == null) {
				return;
			}
			// payV2 会阻塞到支付结束, 必须异步调用
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
					dispatchResult(new PayResultV2(result).getResultStatus());
				}
			}).start();
		} catch (JSONException e) {
			Log.e("AliPayException", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 9000 maps to 1111, 6001 to 2222, and every other status, null included, to 5555. Only 9000
	 * raises ALIPAY_SUCCESS.
	 */
	private void dispatchResult(String resultStatus) {
		HfPayResult result = new HfPayResult();
		Event event;
		if (TextUtils.equals(resultStatus, "9000")) {
			result.setCode("1111");
			result.setMsg("支付宝支付成功");
			event = new Event(Source.ALIPAY_SUCCESS);
		} else if (TextUtils.equals(resultStatus, "6001")) {
			result.setCode("2222");
			result.setMsg("用户取消支付宝支付");
			event = new Event(Source.ALIPAY_FAIL);
		} else {
			result.setCode("5555");
			result.setMsg("支付宝支付失败");
			event = new Event(Source.ALIPAY_FAIL);
		}
		event.setObject(result);
		EventCenter.dispatch(event);
	}
}
