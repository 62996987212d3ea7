/*
 * Shows the details of one charity class order. The order id and price come from the launching
 * intent, and the price is shown at once. initData registers this activity for
 * SOCIAL_CLASS_ORDER_DETAIL_RETURN events and then requests the details through
 * ActivityGetOrderDetailParse. update passes the returned ActivityOrderDetailModel to fillData on
 * the UI thread, which fills in the QR code, class name, times and order number. onDestroy undoes
 * both the listener registration and the MyUserUtil.setCanExit(false) call made in initData.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.ActivityGetOrderDetailParse;
import com.evtenor.model.ActivityOrderDetailModel;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 
 * 类描述： 公益订单详情页面
 */
public class SocialClassOrderDetailActivity extends HFBaseActivity implements View.OnClickListener, EventUpdateListener {

	private final String TAG = SocialClassOrderDetailActivity.class.getSimpleName();

	private TextView payTimeTv;// 支付时间
	private TextView orderNumberTv;// 订单号
	private TextView ticketPriceTv;// 票价
	private ImageView qrCodeIv;// 签到二维码
	private TextView classNameTv;// 课程名称
	private TextView classStartTimeTv;// 课程开始时间
	private TextView classEndTimeTv;// 课程结束时间

	private String orderId;
	/**
	 * Order amount in fen as passed by the caller; 0 when the intent has no orderPrice extra. It
	 * is forwarded unchanged to the payment screen.
	 */
	private int orderPrice;// 订单金额（分）

	private HFinalBitmap mFinalBitMap;
	private ActivityGetOrderDetailParse mgetOrderDetailParse;

	@Override
	public void initView() {
		setTitleText("订单详情");

		payTimeTv = (TextView) findViewById(R.id.tv_pay_time);
		qrCodeIv = (ImageView) findViewById(R.id.iv_qrcpde);
		ticketPriceTv = (TextView) findViewById(R.id.tv_ticket_price);
		orderNumberTv = (TextView) findViewById(R.id.tv_order_id);
		classNameTv = (TextView) findViewById(R.id.tv_class_name);
		classStartTimeTv = (TextView) findViewById(R.id.tv_class_start_time);
		classEndTimeTv = (TextView) findViewById(R.id.tv_class_end_time);

	}

	@Override
	public void initData() {
		// Registering before the request is sent lets a result that is delivered straight away
		// still reach update.
		EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_ORDER_DETAIL_RETURN, this);
		mgetOrderDetailParse = ActivityGetOrderDetailParse.getInstance(SocialClassOrderDetailActivity.this);
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		orderPrice = intent.getIntExtra("orderPrice", 0);

		mFinalBitMap = HFinalBitmap.create(SocialClassOrderDetailActivity.this);
		// Paired with setCanExit(true) in onDestroy.
		MyUserUtil.setCanExit(false);
		// Converts fen to yuan: 1250 divided by 100 gives 12.5, which the #0.00 pattern prints as
		// "¥12.50". Dividing by 100 always gives a finite decimal, so divide without a scale does
		// not throw.
		BigDecimal bg_orderPrice = new BigDecimal(orderPrice);
		BigDecimal bg_100 = new BigDecimal(100);
		DecimalFormat df = new DecimalFormat("#0.00");
		// A zero amount, including a missing extra, prints the fixed text "¥0.00".
		if (bg_orderPrice.compareTo(BigDecimal.ZERO)==0) {
			ticketPriceTv.setText("¥0.00");
		} else {
			ticketPriceTv.setText("¥" + df.format(bg_orderPrice.divide(bg_100)));
		}
		mgetOrderDetailParse.getOrderDetail(orderId);
	}

	/** 填充数据 */
	private void fillData(ActivityOrderDetailModel detailModel) {
		// The default class picture is shown while loading, for an empty URI and on failure, and
		// loaded images are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.class_social_defult_pic)
				.showImageForEmptyUri(R.drawable.class_social_defult_pic).showImageOnFail(R.drawable.class_social_defult_pic)
				.cacheInMemory(true).cacheOnDisk(true).build();
		// Without a QR code URL, the default picture is set directly instead of going through the
		// loader.
		if (!TextUtils.isEmpty(detailModel.getQrcodeUrl())) {
			Log.e(TAG, "detailModel.getQrcodeUrl()====" + detailModel.getQrcodeUrl());
			ImageLoader.getInstance().displayImage(detailModel.getQrcodeUrl(), qrCodeIv, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// Of the loader callbacks, only a failed load produces user feedback.
					T.showShort(HFApplication.getContext(), "加载二维码图片失败,请重新进入此页加载");
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}

			}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
				}
			});

		} else {
			qrCodeIv.setImageResource(R.drawable.class_social_defult_pic);
		}
		if (!TextUtils.isEmpty(detailModel.getCourseName())) {
			classNameTv.setText(detailModel.getCourseName());
		}
		// A time of 0 counts as absent and leaves the view's existing text; other values are
		// formatted by DateUtils.getSocialClassOrderDetailTime, as are the end and pay times
		// below.
		if (detailModel.getStartTime() != 0) {
			String socialClassOrderDetailTime = DateUtils.getSocialClassOrderDetailTime(detailModel.getStartTime());
			classStartTimeTv.setText(socialClassOrderDetailTime);
		}

		if (detailModel.getEndTime() != 0) {
			String socialClassOrderDetailTime = DateUtils.getSocialClassOrderDetailTime(detailModel.getEndTime());
			classEndTimeTv.setText(socialClassOrderDetailTime);
		}

		if (detailModel.getPayTime() != 0) {
			String socialClassOrderDetailTime = DateUtils.getSocialClassOrderDetailTime(detailModel.getPayTime());
			payTimeTv.setText(socialClassOrderDetailTime);
		}

		// The order number comes from the intent extra, not from the fetched model.
		orderNumberTv.setText(orderId);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the payment screen with fromType 1, which marks a payment started from the order
		// details, and passes on the same price in fen and order id.
		case R.id.tv_campaign_submit_order:// 提交订单
			Intent intent = new Intent();
			intent.setClass(this, SocialClassPayActivity.class);
			intent.putExtra("fromType", 1);// 1表示从订单详情缴费
			intent.putExtra("orderPrice", orderPrice);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyUserUtil.setCanExit(true);
		// Removing the listener stops later order detail events from reaching this destroyed
		// activity.
		EventCenter.removeListener(Source.SOCIAL_CLASS_ORDER_DETAIL_RETURN, this);
	}

	// 数据获取
	@Override
	public void update(Event event) {
		// Only the order detail event is handled. Its payload is cast to ActivityOrderDetailModel,
		// and fillData runs through the application's runOnUiThread because it writes to views.
		if (event.getId() == Source.SOCIAL_CLASS_ORDER_DETAIL_RETURN) {
			final ActivityOrderDetailModel detail = (ActivityOrderDetailModel) event.getObject();
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fillData(detail);
				}
			});
		}
	}

	@Override
	public int layoutResID() {
		return R.layout.activity_social_class_order_detail;
	}

}
