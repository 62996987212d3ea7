/*
 * Runs the payment step for an album order and shows its outcome. On start it registers for
 * payment events, may finish the earlier album screens, and opens a dialog offering WeChat or
 * Alipay payment for the order passed in the intent. Choosing a method sends a request through a
 * parse helper. The reply arrives in update, which either sends a WeChat SDK request or runs
 * Alipay's payV2 on a worker thread and posts the result to mHandler. Both paths end in payResult,
 * which fills a result panel once; starting a new payment hides the panel again so the next
 * outcome can show.
 */
package com.evtenor.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.R;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.AlbumAliPayParse;
import com.evtenor.event.parse.AlbumWxPayParse;
import com.evtenor.model.AlbumAliPayModel;
import com.evtenor.model.AlbumWxPayModel;
import com.evtenor.netty.client.Client;
import com.evtenor.pay.HfPayResult;
import com.evtenor.pay.PayResultV2;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.T;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class AlbumPayResultActivity extends HFBaseActivity implements
		EventUpdateListener, View.OnClickListener {

	private String TAG = getClass().getSimpleName();

	@Override
	public int layoutResID() {
		return R.layout.activity_album_pay_result;
	}

	private ImageView albumPayResultIv;
	private TextView albumPayResultTv;
	private Button albumPayResultBtn;
	private LinearLayout albumPayResultLl;

	/**
	 * Message code that marks an Alipay result posted from the worker thread in aliPay to
	 * mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private DialogUtil dialogUtil;

	private AlbumWxPayParse mAlbumWxPayParse;
	private AlbumAliPayParse mAlbumAliPayParse;
	/**
	 * Latest WeChat payment parameters, delivered by the ALBUM_WX_PAY_RETURN_PAY event.
	 */
	private AlbumWxPayModel wxPayModel;

	private IWXAPI msgApi;
	private String albumName;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the Map returned by payV2. Status "9000" maps to result code 1
				// (paid), "8000" to 3 (pending), and anything else, including a null status, to 2
				// (failed).
				PayResultV2 payResult = new PayResultV2((Map<String, String>) msg.obj);

				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功

				new HfPayResult();

				if (TextUtils.equals(resultStatus, "9000")) {
					payResult(1);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// 8000 表示支付结果确认中
					payResult(3);
				} else {
					payResult(2);

				}

				break;
			}

			default:
				break;
			}
		}
	};

	@Override
	public void initView() {
		setTitleText(this.getResString(R.string.album_pay_result));
		albumPayResultIv = (ImageView) findViewById(R.id.iv_pay_result);
		albumPayResultTv = (TextView) findViewById(R.id.tv_pay_result);
		albumPayResultLl = (LinearLayout) findViewById(R.id.ll_pay_result);
		// The result panel starts hidden; payResult fills it only while it is GONE, which is what
		// lets the first outcome appear.
		albumPayResultLl.setVisibility(View.GONE);
		
		albumPayResultBtn = (Button) findViewById(R.id.btn_pay_result);
		dialogUtil = new DialogUtil(context);
	}

	@Override
	public void initData() {

		// Each of these five registrations is undone in onDestroy, and update handles all five
		// ids.
		EventCenter.addEventUpdateListener(Source.ALBUM_WX_PAY_RETURN_PAY, this);
		EventCenter.addEventUpdateListener(Source.ALBUM_ALI_PAY_RETURN_PAY, this);
		EventCenter.addEventUpdateListener(Source.ALBUM_PAY_FAIL, this);
		EventCenter.addEventUpdateListener(Source.WXPAY_SUCCESS, this);
		EventCenter.addEventUpdateListener(Source.WXPAY_FAIL, this);
		mAlbumWxPayParse = AlbumWxPayParse.getInstance(this);
		mAlbumAliPayParse = AlbumAliPayParse.getInstance(this);
		boolean isPayFromOrder = getIntent().getBooleanExtra("fromOrder",
				false);
		albumName = getIntent().getStringExtra("albumName");
		// When payment does not come from an existing order, the preceding album flow screens are
		// closed so going back does not return to them.
		if (!isPayFromOrder) {
			CommonActivityManager.getActivityManager().finishActivity(
					AlbumDetailActivity.class);
			CommonActivityManager.getActivityManager().finishActivity(
					AlbumTempActivity.class);
			CommonActivityManager.getActivityManager().finishActivity(
					AlbumSchoolActivity.class);
			CommonActivityManager.getActivityManager().finishActivity(
					AlbumWriteInfoActivity.class);

		}
		payDialog();
	}

	public void payDialog() {
		// The intent's model backs both choices: WeChat sends it as is, while Alipay copies only
		// the order id, total fee and fee type into a new model. It is read again on every call,
		// so a retry reuses the same order.
		final AlbumWxPayModel payModel = (AlbumWxPayModel) getIntent()
				.getSerializableExtra("wxPayModel");
		dialogUtil.customPayDialog(new DialogUtil.ClickPayWX() {
			@Override
			public void onClickPayWX() {
				// A request goes out only while the client is connected; otherwise a toast is
				// shown and nothing is sent.
				if (Client.getInstance().isConnection()) {
					// Hiding a result panel that is already shown re-arms payResult for the
					// outcome of this new attempt.
					if (albumPayResultLl.getVisibility() == View.VISIBLE) {
						albumPayResultLl.setVisibility(View.GONE);
					}
					mAlbumWxPayParse.alubmWxPayEvent(payModel,
							GlobalVar.ALBUM_WXPAY_FROM_PAY, albumName);
				} else {
					T.showShort(context, R.string.login_can_not);
				}
			}
		}, new DialogUtil.ClickPayAli() {
			@Override
			public void onClickPayAli() {
				if (Client.getInstance().isConnection()) {
					if (albumPayResultLl.getVisibility() == View.VISIBLE) {
						albumPayResultLl.setVisibility(View.GONE);
					}
					AlbumAliPayModel albumAliPayModel = new AlbumAliPayModel();
					albumAliPayModel.setOrderId(payModel.getOrderId());
					albumAliPayModel.setTotalFee(payModel.getTotalFee());
					albumAliPayModel.setFeeType(payModel.getFeeType());
					mAlbumAliPayParse.alubmAliPayEvent(albumAliPayModel,
							GlobalVar.ALBUM_ALIPAY_FROM_PAY, albumName);
				} else {
					T.showShort(context, R.string.login_can_not);
				}
			}
		}, new DialogUtil.ClickNo() {
			@Override
			public void onClickNo() {
				T.showShort(AlbumPayResultActivity.this,
						"取消支付,请到相册订单管理中支付");
				finish();
			}
		});
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case Source.ALBUM_WX_PAY_RETURN_PAY:
			wxPayModel = (AlbumWxPayModel) event.getObject();

			// The API object is created and registered for each reply; if the WeChat app is not
			// installed, the dialog is reopened and no request is sent.
			msgApi = WXAPIFactory.createWXAPI(this, null);

			msgApi.registerApp("YOUR_WX_APP_ID");
			boolean isPaySupported = msgApi.isWXAppInstalled();
			if (!isPaySupported) {
				HFApplication.getInstance().runOnUiThread(
						new Runnable() {
							public void run() {
								payDialog();
								T.showShort(HFApplication.getContext(),
										"您还未安装微信客户端");
							}
						});
				break;
			}

			// A null model also reopens the dialog, so the user can choose a method again.
			if (wxPayModel != null) {
				wxPay(wxPayModel);
			} else {
				HFApplication.getInstance().runOnUiThread(
						new Runnable() {
							public void run() {
								payDialog();
								T.showShort(HFApplication.getContext(),
										"支付信息不完整,请重新提交订单");
							}
						});
			}
			break;
		case Source.ALBUM_ALI_PAY_RETURN_PAY:
			// aliPay starts its own thread, so this case needs no runOnUiThread.
			aliPay(((AlbumAliPayModel) event.getObject()).getRequestParams());
			break;
		case Source.ALBUM_PAY_FAIL:
			// 发起支付对话框
			HFApplication.getInstance().runOnUiThread(
					new Runnable() {
						public void run() {
							payDialog();
						}
					});
			break;
		// 微信判断支付结果
		case Source.WXPAY_SUCCESS:
			// The WeChat result events lead only to code 1 or 2, never to the pending code 3.
			Log.e(TAG, "WXPAY_SUCCESS");
			payResult(1);
			break;
		case Source.WXPAY_FAIL:
			Log.e(TAG, "WXPAY_FAIL");
			payResult(2);
			break;
		}

	}

	/**
	 * 支付宝、微信支付结果
	 * @param resultCode
	 */
	public void payResult(final int resultCode) {
		// Posted to the UI thread because it is called from both update and mHandler. Code 2 shows
		// failure with a button that reopens the payment dialog. Codes 1 and 3 both show the
		// success icon and a button that finishes the activity, differing only in text.
		HFApplication.getInstance().runOnUiThread(new Runnable() { 
			@Override
			public void run() {
				// Only the first result after the panel was hidden is shown; a later call while it
				// is visible changes nothing, e.g. a WXPAY_FAIL arriving after a shown success is
				// ignored.
				if(albumPayResultLl.getVisibility() == View.GONE) {
					albumPayResultLl.setVisibility(View.VISIBLE);
					if (resultCode == 2) {
						albumPayResultIv.setImageResource(R.drawable.pay_fail_icon);
						albumPayResultTv.setText("付款失败");
						albumPayResultBtn.setText("返回到付款页");
					} else {
						albumPayResultIv.setImageResource(R.drawable.pay_success_icon);
						albumPayResultBtn.setText("返回到首页");
						if (resultCode == 3) {
							albumPayResultTv.setText("支付结果确认中");
						} else {
							albumPayResultTv.setText("付款成功");
						}
					}
		
					albumPayResultBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (resultCode == 2) {
								payDialog();
							} else {
								finish();
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	/**
	 * 微信支付
	 * 
	 * @param wxPayParams
	 */
	public void wxPay(AlbumWxPayModel wxPayParams) {
		// msgApi is set in update just before wxPay is called from there; if it is null, a toast
		// asks for the order to be resubmitted instead.
		if (msgApi != null) {

			PayReq request = new PayReq();
			request.appId = wxPayParams.getAppId();
			request.partnerId = wxPayParams.getPartnerId();
			request.prepayId = wxPayParams.getPrepayID();
			request.packageValue = wxPayParams.getPackageStr();
			request.nonceStr = wxPayParams.getNonceStr();
			// PayReq takes the timestamp as a String, so the numeric value is converted.
			request.timeStamp = String.valueOf(wxPayParams.getTimeStamp());
			request.sign = wxPayParams.getSign();

			msgApi.sendReq(request);
		} else {
			HFApplication.getInstance().runOnUiThread(
					new Runnable() {
						public void run() {
							T.showShort(HFApplication.getContext(),
									"支付信息不完整,请重新提交订单");
						}
					});
		}
	}

	/**
	 * 支付宝支付业务
	 * 
	 * @param payInfo
	 */
	public void aliPay(final String payInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// payV2 blocks until the Alipay flow ends, which is why it runs on payThread
				// rather than the main thread.
				PayTask alipay = new PayTask(AlbumPayResultActivity.this);
				Map<String, String> result = alipay.payV2(payInfo, true);
				Log.i("msp", result.toString());

				// The result map travels in msg.obj, tagged with SDK_PAY_FLAG, so handleMessage
				// can pick it out and cast it back.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Matches the five registrations in initData, so EventCenter stops calling this destroyed
		// activity.
		EventCenter.removeListener(Source.ALBUM_WX_PAY_RETURN_PAY, this);
		EventCenter.removeListener(Source.ALBUM_ALI_PAY_RETURN_PAY, this);
		EventCenter.removeListener(Source.ALBUM_PAY_FAIL, this);
		EventCenter.removeListener(Source.WXPAY_SUCCESS, this);
		EventCenter.removeListener(Source.WXPAY_FAIL, this);
	}

}
