/*
 * Shows the order summary before joining a campaign: registrant, organizer, poster, date, the
 * selected tickets and the total, all read from intent extras. Pressing submit sends the join
 * request through JoinEventParse. The replies arrive from EventCenter in update, which opens the
 * payment screen, sends a WeChat payment request, or opens the success screen. Listeners for six
 * event sources are added in initView and removed in onDestroy. The user is marked as unable to
 * exit from initData until onDestroy.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.CampaignTicketAdapter;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.CampaignWxPayParse;
import com.evtenor.event.parse.JoinEventParse;
import com.evtenor.event.parse.QueryBillStateParse;
import com.evtenor.model.CampaignSignUpInfoModel;
import com.evtenor.model.CampaignWxPayModel;
import com.evtenor.model.FeeOptions;
import com.evtenor.model.RegistionOptions;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.view.RecycleLinearLayoutManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CampaignSignUpInfoActivity extends HFBaseActivity implements
		View.OnClickListener, EventUpdateListener {

	private CampaignTicketAdapter mAdapter;

	private RecycleLinearLayoutManager mLayoutManager;

	private List<FeeOptions> ticketList = new ArrayList<FeeOptions>();

	/**
	 * Receives one entry per ticket bought; initData builds it by adding each FeeOptions as many
	 * times as its count.
	 */
	private List<FeeOptions> campaignerList = new ArrayList<FeeOptions>();

	private List<CampaignSignUpInfoModel> infoList = new ArrayList<CampaignSignUpInfoModel>();

	private List<RegistionOptions> registionOptionsList = new ArrayList<RegistionOptions>();

	private RecyclerView ticketsRlv;

	private double total;

	private TextView orderSumTv;

	private TextView signUpInfoTv;

	private LinearLayout wxPayLl;

	private TextView submitOrderBtn;

	private HFinalBitmap mFinalBitMap;

	private TextView sponsorAccountTv;

	private ImageView sponsorAvatarIv;

	private ImageView posterIv;

	private TextView campaignNameTv;

	private TextView campaignDateTv;

	private String theme;

	private long startTime;

	private String publisherName;

	private int publisherIcon;

	private int bannerId;

	private int eventId;

	private String uuid;

	private String address;

	private JoinEventParse mJoinEventParse;

	private CampaignWxPayParse mCampaignWxPayParse;

	private QueryBillStateParse mQueryBillStateParse;

	/**
	 * Set only when the WeChat pay reply arrives in update; wxPay checks it for null before
	 * sending.
	 */
	private IWXAPI msgApi;

	private CampaignWxPayModel wxModel;

	@Override
	public void initView() {

		// Registered in initView, ahead of any submit click, so no reply is missed. Each source
		// here has a matching removal in onDestroy.
		EventCenter.addEventUpdateListener(Source.CAMPAIGN_JOIN_RETURN, this);
		EventCenter.addEventUpdateListener(Source.CAMPAIGN_JOIN_SUCCESS, this);
		EventCenter.addEventUpdateListener(Source.CAMPAIGN_WX_PAY_RETURN_JOIN, this);
		EventCenter.addEventUpdateListener(Source.WXPAY_SUCCESS, this);
		EventCenter.addEventUpdateListener(Source.WXPAY_FAIL, this);
		EventCenter.addEventUpdateListener(Source.QUERY_BILL_STATE_RETURN, this);

		setTitleText("报名信息");
		submitOrderBtn = (TextView) findViewById(R.id.tv_campaign_submit_order);
		submitOrderBtn.setOnClickListener(this);
		sponsorAccountTv = (TextView) findViewById(R.id.iv_sponsor_account);
		sponsorAvatarIv = (ImageView) findViewById(R.id.iv_sponsor_avatar);
		posterIv = (ImageView) findViewById(R.id.iv_poster);
		campaignNameTv = (TextView) findViewById(R.id.iv_campaign_name);
		campaignDateTv = (TextView) findViewById(R.id.iv_campaign_date);
		orderSumTv = (TextView) findViewById(R.id.tv_order_sum);
		ticketsRlv = (RecyclerView) findViewById(R.id.rlv_tickets);
		signUpInfoTv = (TextView) findViewById(R.id.tv_sign_up_info);
		wxPayLl = (LinearLayout) findViewById(R.id.ll_wx_pay_campaign);
		mAdapter = new CampaignTicketAdapter(this);
	}

	@Override
	public void initData() {
		mJoinEventParse = JoinEventParse.getInstance(this);
		mCampaignWxPayParse = CampaignWxPayParse.getInstance(this);
		mQueryBillStateParse = QueryBillStateParse.getInstance(this);

		Intent intent = getIntent();
		ticketList = (List<FeeOptions>) intent
				.getSerializableExtra("ticketList");
		registionOptionsList = (List<RegistionOptions>) intent
				.getSerializableExtra("registionOptionsList");
		total = intent.getDoubleExtra("total", 0);
		theme = intent.getStringExtra("theme");
		startTime = intent.getLongExtra("startTime", 0);
		bannerId = intent.getIntExtra("bannerId", 0);
		publisherName = intent.getStringExtra("publisherName");
		publisherIcon = intent.getIntExtra("publisherIcon", 0);
		eventId = intent.getIntExtra("eventId", 0);
		uuid = intent.getStringExtra("uuid");
		address = intent.getStringExtra("address");
		infoList = (List<CampaignSignUpInfoModel>) intent
				.getSerializableExtra("infoList");
		// For each ticket type the inner loop runs getCount() times. A count of 0 adds nothing,
		// and a count of 3 adds that same FeeOptions three times, writing the loop index into its
		// ticket type on each pass.
		for (FeeOptions feeOptions : ticketList) {

			for (int i = 0; i < feeOptions.getCount(); i++) {
				feeOptions.setTicketType(i);
				campaignerList.add(feeOptions);
			}
		}
		mLayoutManager = new RecycleLinearLayoutManager(this);
		ticketsRlv.setLayoutManager(mLayoutManager);
		// The adapter is given ticketList, not the per-ticket campaignerList.
		mAdapter.setFeeOptionsList(ticketList);
		ticketsRlv.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		mFinalBitMap = HFinalBitmap.create(this);

		// 不可退出
		MyUserUtil.setCanExit(false);
		// fillData needs infoList, total and the picture loader, so it runs last.
		fillData();

	}

	private void fillData() {

		// infoList must be present and non-empty. Only its first entry is shown, as the
		// registrant's name followed by the phone number in parentheses.
		CampaignSignUpInfoModel mSignUpInfo = infoList.get(0);

		// 设置报名人
		signUpInfoTv.setText(mSignUpInfo.getName() + "("
				+ mSignUpInfo.getTel() + ")");

		// 设置发起人昵称
		sponsorAccountTv.setText(publisherName);

		// 设置发起人头像
		if (publisherIcon != 0) {
			// The avatar is requested as a square of PictureSizeUtil.getPix(120) pixels. A zero
			// icon id means none was passed, and the bundled default head is used.
			int width = PictureSizeUtil.getPix(120);
			int height = width;
			mFinalBitMap.display(sponsorAvatarIv, String.valueOf(publisherIcon),
					width, height, ResUrlType.HEAD_PHOTO_GET, true);

		} else {

			sponsorAvatarIv.setImageResource(R.drawable.hf_defult_head);
		}

		// 设置海报
		if (bannerId != 0) {
			int width = PictureSizeUtil.getPix(120);
			int height = width;
			// The poster is requested twice as wide as it is tall, for example 240 by 120 if
			// getPix(120) returns 120.
			mFinalBitMap.display(posterIv, String.valueOf(bannerId),
					2 * width, height, ResUrlType.HEAD_PHOTO_GET, true);

		} else {

			posterIv.setImageResource(R.drawable.campaign_defult_poster);
		}

		// 设置文案
		campaignNameTv.setText(theme);

		// 设置时间
		if (startTime != 0) {

			String time = DateUtils.getLongToDay(startTime);
			campaignDateTv.setText(time);
		}

		DecimalFormat df = new DecimalFormat("#0.00");
		if (total == 0) {

			orderSumTv.setText("¥0.00");
		} else {
			orderSumTv.setText("¥" + df.format(total));
		}

		// 设置微信支付栏
		if (total > 0) {

			// The WeChat pay row is made visible only for a paid order; for a free order it keeps
			// the visibility set in the layout.
			wxPayLl.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_campaign_submit_order:

			// Only uuid, eventId and the registrant list are sent; the reply comes back later as
			// one of the events handled in update.
			mJoinEventParse.joinEvent(uuid, eventId, infoList);
			break;
		}

	}

	@Override
	public int layoutResID() {

		return R.layout.activity_campaign_sign_up_info;
	}

	@Override
	public void update(Event event) {
		short id = event.getId();
		// 71、77 不处理
		switch (id) {

		case Source.CAMPAIGN_JOIN_RETURN:
			// The join reply carries the order's total fee and id. The id is sent as text, and the
			// fixed fromType and platformId values are passed unchanged to SocialClassPayActivity.
			CampaignWxPayModel model = (CampaignWxPayModel) event.getObject();
			Intent mIntent = new Intent();
			mIntent.setClass(this, SocialClassPayActivity.class);
			mIntent.putExtra("fromType", 4);
			mIntent.putExtra("orderPrice", model.getTotalFee());
			mIntent.putExtra("platformId", 3);
			mIntent.putExtra("orderId", String.valueOf(model.getOrderId()));
			startActivity(mIntent);

			break;

		case Source.CAMPAIGN_WX_PAY_RETURN_JOIN:

			wxModel = (CampaignWxPayModel) event.getObject();
			// A new API object is created on each pay reply and registered before use, and the
			// check for an installed client comes before any request is built.
			msgApi = WXAPIFactory.createWXAPI(this, null);
			// 将该app注册到微信
			msgApi.registerApp("YOUR_WX_APP_ID");

			boolean isPaySupported = msgApi.isWXAppInstalled();
			if (!isPaySupported) {
				// Toasts go through the application's runOnUiThread so they show whichever thread
				// delivers the event; the break here skips the payment.
				HFApplication.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						T.showShort(HFApplication.getContext(), "您还未安装微信客户端");
					}
				});

				break;

			} else {
				if (wxModel == null) {
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							T.showShort(HFApplication.getContext(),
									"支付信息不完整,请重新提交订单");

						}
					});

				} else {
					wxPay(wxModel);
				}
			}
			break;

		case Source.QUERY_BILL_STATE_RETURN:

			Intent mIntent2 = new Intent();
			mIntent2.setClass(CampaignSignUpInfoActivity.this,
					CampaignSignUpSuccessActivity.class);

			// A bill-state reply and a direct join success both open the same success screen with
			// the same four campaign extras.
			mIntent2.putExtra("theme", theme);
			mIntent2.putExtra("startTime", startTime);
			mIntent2.putExtra("bannerId", bannerId);
			mIntent2.putExtra("address", address);
			startActivity(mIntent2);

			break;

		case Source.CAMPAIGN_JOIN_SUCCESS:
			Intent mIntent3 = new Intent();
			mIntent3.setClass(CampaignSignUpInfoActivity.this,
					CampaignSignUpSuccessActivity.class);

			mIntent3.putExtra("theme", theme);
			mIntent3.putExtra("startTime", startTime);
			mIntent3.putExtra("bannerId", bannerId);
			mIntent3.putExtra("address", address);
			startActivity(mIntent3);
			break;

		}

	}

	/**
	 * Copies the server-supplied signing fields one to one into a PayReq, turning the timestamp
	 * number into text, and sends it to the WeChat app. msgApi is set only in the pay-reply branch
	 * of update, so calling this before that reply shows the incomplete-payment toast instead.
	 */
	public void wxPay(CampaignWxPayModel model) {
		if (msgApi != null) {

			PayReq req = new PayReq();

			req.appId = model.getAppId();
			req.partnerId = model.getPartnerId();
			req.prepayId = model.getPrepayID();
			req.packageValue = model.getPackageStr();
			req.nonceStr = model.getNonceStr();
			req.timeStamp = String.valueOf(model.getTimeStamp());
			req.sign = model.getSign();
			msgApi.sendReq(req);
		} else {

			HFApplication.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					T.showShort(HFApplication.getContext(), "支付信息不完整,请重新提交订单");

				}
			});

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the same six sources added in initView so EventCenter stops calling into this
		// finished activity, then allows exit again.
		EventCenter.removeListener(Source.CAMPAIGN_JOIN_RETURN, this);
		EventCenter.removeListener(Source.CAMPAIGN_JOIN_SUCCESS, this);
		EventCenter.removeListener(Source.CAMPAIGN_WX_PAY_RETURN_JOIN, this);
		EventCenter.removeListener(Source.WXPAY_SUCCESS, this);
		EventCenter.removeListener(Source.WXPAY_FAIL, this);
		EventCenter.removeListener(Source.QUERY_BILL_STATE_RETURN, this);
		// 可退出

		MyUserUtil.setCanExit(true);

	}

}
