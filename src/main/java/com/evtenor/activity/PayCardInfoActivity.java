/*
 * Lets the user check payout details (name, account, phone) and submit a withdrawal of a fee
 * passed in by the previous screen. initData pre-fills the three fields from intent extras and
 * stores the fee and pay type. The submit click reads the current field text and calls encash.
 * When EventCenter reports success, update shows a notice on the UI thread and closes both
 * WithdrawalsActivity and this screen. The success listener is added in initView and removed in
 * onDestroy.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.EncashParse;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.T;

/**
 * 完善银行卡信息Activity
 */
public class PayCardInfoActivity extends HFBaseActivity implements EventUpdateListener {
	private String TAG = getClass().getSimpleName();
	private EditText userNameEdit;
	private EditText accountEdit, telEdit;
	private TextView submitTv;
	private String userName = "";
	private String account = "", tel = "";

	private EncashParse mEncashParse;
	private int payType;
	/**
	 * Taken from the intent, 0 when the extra is missing, and passed to encash unchanged.
	 */
	private int fee;

	@Override
	public int layoutResID() {
		return R.layout.activity_withdrawals_paycard;
	}

	@Override
	public void initView() {
		// 126: 提现申请
		EventCenter.addEventUpdateListener(Source.ENCASH_SUCCESS, this);
		setTitleText(getString(R.string.wallet_pay_card_info));
		userNameEdit = (EditText) findViewById(R.id.edit_username);
		accountEdit = (EditText) findViewById(R.id.edit_account);
		telEdit = (EditText) findViewById(R.id.edit_bank);
		submitTv = (TextView) findViewById(R.id.tv_submit);
		submitTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-reads every field at click time, so the user's edits replace the pre-filled
				// values.
				userName = userNameEdit.getText().toString().trim();
				account = accountEdit.getText().toString().trim();
				tel = telEdit.getText().toString().trim();
				// Relies on mEncashParse from initData, which runs after initView sets this
				// listener and before any click can happen.
				mEncashParse.encash(fee, userName, account, tel, payType);
			}
		});
	}

	@Override
	public void initData() {
		mEncashParse = EncashParse.getInstance(PayCardInfoActivity.this);
		Intent intent = getIntent();
		userName = intent.getStringExtra("userName");
		account = intent.getStringExtra("account");
		tel = intent.getStringExtra("tel");
		payType = intent.getIntExtra("payType", 0);
		fee = intent.getIntExtra("fee", 0);
		userNameEdit.setText(userName);
		accountEdit.setText(account);
		telEdit.setText(tel);
	}

	/**
	 * Only calls super; the screen reloads nothing on resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener(Source.ENCASH_SUCCESS, this);
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case Source.ENCASH_SUCCESS:
			HFApplication.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					T.showShort(HFApplication.getContext(), "提交成功,请等待审核");
					// Closing the withdrawal screen as well means that after success the user
					// skips back past both withdrawal steps.
					CommonActivityManager.getActivityManager().finishActivity(WithdrawalsActivity.class);
					CommonActivityManager.getActivityManager().popActivity(PayCardInfoActivity.this);

				}
			});
			break;
		default:
			break;
		}

	}

}
