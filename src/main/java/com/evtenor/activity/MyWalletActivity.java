/*
 * Shows wallet figures and routes to the wallet's sub-pages. onResume asks GetBalanceParse for the
 * balance, and its GET_BALANCE_RETURN event reaches update. update divides the amounts by 100 into
 * two-decimal strings, displays the total and the flower count, and keeps the available balance,
 * tip count and tip rate in fields. onClick reads those fields: withdrawal opens only for a
 * non-zero available balance, and flower withdrawal passes tipCount and tipRate on. onResume needs
 * mGetBalanceParse, which initData sets. The event listener is added in initView and removed in
 * onDestroy.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.R;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetBalanceParse;
import com.evtenor.model.BalanceModel;
import com.evtenor.utils.T;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 我的钱包页
 *
 */
public class MyWalletActivity extends HFBaseActivity implements
		EventUpdateListener, View.OnClickListener {

	private String TAG = getClass().getSimpleName();
	private RelativeLayout withdrawalsRl;//提现
	private TextView accountTv;//钱包里面存的钱
	private TextView flowerCountTv;//花花数量
	/**
	 * One Intent is reused for every click, so extras put in one branch stay on it for later
	 * launches from other branches.
	 */
	private Intent intent = new Intent();
	private RelativeLayout toBeConfirmedRl;//待入账
	private RelativeLayout completedWithdrawalsRl;//已完成提现
	/**
	 * Divisor that turns the stored amounts into display units; dividing by 100 always terminates,
	 * so BigDecimal.divide never throws here.
	 */
	private BigDecimal bd_100 = new BigDecimal(100);
	/**
	 * Always prints two decimals and at least one integer digit, e.g. 0.5 becomes "0.50".
	 */
	private DecimalFormat df = new DecimalFormat("#0.00");
	private RelativeLayout MyFlowersRl;//我的花花
	private RelativeLayout MyBillsRl;//我的账单
	private RelativeLayout FlowerWithdrawalsRl;//花花提现
	private RelativeLayout FlowerLogRl;//打赏记录
	private GetBalanceParse mGetBalanceParse;//余额网络层

	/** 花花数量 **/
	private int tipCount = 0;
	/** 花花提现比例 **/
	private int tipRate = 0;
	/** 可提现余额 **/
	private String withdrawalsStr = "";

	@Override
	public int layoutResID() {
		return R.layout.activity_my_wallet;
	}

	@Override
	public void initView() {
		setTitleText(getString(R.string.set_my_wallet));
		EventCenter.addEventUpdateListener(Source.GET_BALANCE_RETURN,
				this);
		accountTv = (TextView) findViewById(R.id.tv_account);
		flowerCountTv = (TextView) findViewById(R.id.tv_flower_count);
		withdrawalsRl = (RelativeLayout) findViewById(R.id.rl_withdrawals);
		withdrawalsRl.setOnClickListener(this);
		toBeConfirmedRl = (RelativeLayout) findViewById(R.id.rl_to_be_confirmed);
		toBeConfirmedRl.setOnClickListener(this);
		completedWithdrawalsRl = (RelativeLayout) findViewById(R.id.rl_completed_withdrawals);
		completedWithdrawalsRl.setOnClickListener(this);
		MyFlowersRl = (RelativeLayout) findViewById(R.id.rl_flowers);
		MyFlowersRl.setOnClickListener(this);
		MyBillsRl = (RelativeLayout) findViewById(R.id.rl_my_bills);
		MyBillsRl.setOnClickListener(this);
		FlowerWithdrawalsRl = (RelativeLayout) findViewById(R.id.rl_flower_withdrawals);
		FlowerWithdrawalsRl.setOnClickListener(this);
		FlowerLogRl = (RelativeLayout) findViewById(R.id.rl_flower_log);
		FlowerLogRl.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mGetBalanceParse = GetBalanceParse.getInstance(this);
	}

	/**
	 * 每次回到页面时刷新余额
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the page, so figures changed on a sub-page are refreshed.
		mGetBalanceParse.getBalance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_withdrawals:// 提现
			// withdrawalsStr is empty until the first balance reply, and "0.00" parses to 0; both
			// cases show the no-quota toast instead of opening the page.
			if (!TextUtils.isEmpty(withdrawalsStr)
					&& Double.parseDouble(withdrawalsStr) != 0) {
				intent.setClass(this, WithdrawalsActivity.class);
				intent.putExtra("availableBalance", withdrawalsStr);
				startActivity(intent);
			} else {
				T.showShort(HFApplication.getContext(), "很抱歉,您没有可提现额度");
			}
			break;
		case R.id.rl_to_be_confirmed:// 待入账
			intent.setClass(this, MyForTuneActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_completed_withdrawals:// 已完成提现
			intent.setClass(this, CashSucceedBillListActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_flowers:// 我的花花
			intent.setClass(this, BuyFlowerActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_my_bills:// 我的账单
			intent.setClass(this, MyBillListActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_flower_withdrawals:// 花花提现
			intent.setClass(this, FlowerWithdrawalsActivity.class);
			// Both values stay 0 until a balance reply has been handled.
			intent.putExtra("tipCount", tipCount);
			intent.putExtra("tipRate", tipRate);
			startActivity(intent);
			break;
		case R.id.rl_flower_log:// 打赏记录
			intent.setClass(this, TipLogListActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case Source.GET_BALANCE_RETURN:
			final BalanceModel model = (BalanceModel) event.getObject();
			// All fields are written inside this runnable on the main thread, the same thread
			// onClick reads them on.
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final BigDecimal balance = new BigDecimal(
							model.getBalance());// 总金额
					final BigDecimal availableBalance = new BigDecimal(
							model.getAvailableBalance());// 可提现金额
					// Example: a balance of 12345 becomes 123.45 and is shown as "123.45".
					accountTv.setText(df.format(balance.divide(bd_100)));// 钱包总余额
					// Kept as the formatted string, which is both tested in onClick and passed as
					// the availableBalance extra.
					withdrawalsStr = df.format(availableBalance.divide(bd_100));// 可提现金额
					// 我的花花
					flowerCountTv.setText(model.getTipBalance() + "");
					tipCount = model.getTipBalance();
					tipRate = model.getTipRate();
				}
			});
			break;
		}
	}

	/**
	 * 销毁事件
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener(Source.GET_BALANCE_RETURN, this);
	}
}
