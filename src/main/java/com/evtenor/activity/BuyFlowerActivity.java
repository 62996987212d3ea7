/*
 * Lets the user pick a number of red flowers, order them, and move on to payment. The CounterView
 * is limited to 0–999 with 10 as its default, and it reports each change to callback, which stores
 * it in coinCount and shows it as both count and price. Tapping buy sends tipOrder for that count.
 * The BUY_FLOWER_ORDER_RETURN event then carries the created order and opens
 * SocialClassPayActivity with its price, platform id and order id.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.TipOrderParse;
import com.evtenor.model.TipOrderModel;
import com.evtenor.utils.T;
import com.evtenor.view.customcarcountview.CounterView;
import com.evtenor.view.customcarcountview.IChangeCoutCallback;

public class BuyFlowerActivity extends HFBaseActivity implements
		EventUpdateListener, View.OnClickListener {

	private String TAG = this.getClass().getSimpleName();
	private TextView flowerCountTv, buyTv, flowerPriceTv;
	private CounterView cvCounter;
	private Activity context = this;
	/**
	 * Holds the last count reported by the CounterView callback; it stays 0 until the callback
	 * fires.
	 */
	private int coinCount = 0;
	private TipOrderParse mTipOrderParse;

	@Override
	public void initView() {
		setTitleText(getResString(R.string.buy_flower));
		flowerCountTv = (TextView) findViewById(R.id.tv_flower_count);
		cvCounter = (CounterView) findViewById(R.id.cv_counter);
		buyTv = (TextView) findViewById(R.id.tv_buy);
		buyTv.setOnClickListener(this);
		flowerPriceTv = (TextView) findViewById(R.id.tv_flower_price);
	}

	@Override
	public void initData() {
		mTipOrderParse = TipOrderParse.getInstance(this);
		EventCenter.addEventUpdateListener(
				Source.BUY_FLOWER_ORDER_RETURN, this);
		cvCounter.setMaxValue(999);
		cvCounter.setMinValue(0);
		cvCounter.setCallback(callback);
		cvCounter.setDefultCount(10);
	}

	/**
	 * 设置红花数量的回调
	 */
	private IChangeCoutCallback callback = new IChangeCoutCallback() {
		@Override
		public void change(int currCout) {
			Log.e(TAG, "我变成了" + currCout);
			coinCount = currCout;
			flowerCountTv.setText("" + currCout);
			// The price text reuses the count unchanged, so 12 flowers show as "12" and "12元".
			flowerPriceTv.setText("" + currCout + "元");
		}

		@Override
		public void amount(int amount, int maxpurchase,
				double price) {

		}
	};

	/**
	 * 下单成功后跳转到支付页面
	 */
	@Override
	public void update(Event event) {
		if (event.getId() == Source.BUY_FLOWER_ORDER_RETURN) {
			// The event object must be a TipOrderModel; its fields go to the payment page as
			// extras alongside fromType 2.
			TipOrderModel tipOrderModel = (TipOrderModel) event.getObject();
			Intent intent = new Intent();
			intent.setClass(BuyFlowerActivity.this, SocialClassPayActivity.class);
			intent.putExtra("fromType", 2);
			intent.putExtra("orderPrice", tipOrderModel.getOrderPrice());
			intent.putExtra("platformId", tipOrderModel.getPlatformId());
			intent.putExtra("orderId", tipOrderModel.getOrderId());
			startActivity(intent);
		}
	}

	/**
	 * 点击购买
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_buy:
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Counts below 10 get a toast and no order is sent; for example, 9 only shows
					// the message, while 10 calls tipOrder(10).
					if (coinCount < 10){
						T.showShort(HFApplication.getContext(),"最少需要购买10朵红花");
						return;
					}else{
						mTipOrderParse.tipOrder(coinCount);
					}
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so that order results no longer open a payment page once this page is gone.
		EventCenter.removeListener(Source.BUY_FLOWER_ORDER_RETURN, this);
	}
	
	@Override
	public int layoutResID() {
		return R.layout.activity_buy_flower;
	}

}
