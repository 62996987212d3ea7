/*
 * Lets the user enter a withdrawal amount, pick a payout method and open PayCardInfoActivity with
 * the details. The available balance arrives as an intent extra and is shown in a TextView, and
 * validateData later parses that text as the upper limit. Each onResume asks EncashGetAccountParse
 * for the saved accounts, and the reply comes back through update as an event that fills the
 * RecyclerView. The three fixed method rows and the saved-account list share selectPayType,
 * userName, tel and accountStr, so whichever the user chose last decides what the submit button
 * sends. Listeners registered in initView are removed in onDestroy.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.WithdrawalsAccountAdapter;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.EncashGetAccountParse;
import com.evtenor.model.WithdrawalsAccountModel;
import com.evtenor.utils.T;
import com.evtenor.view.RecycleLinearLayoutManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WithdrawalsActivity extends HFBaseActivity implements EventUpdateListener, View.OnClickListener {
    private String TAG = getClass().getSimpleName();
    private EditText withdrawalsAccountEdit;
    private TextView submitTv;
    private EncashGetAccountParse mEncashGetAccountParse;
    private TextView withdrawalsAccountTv;
    private RelativeLayout payCardRl, aliPayRl, wxPayRl, addAccountRl;
    private RecyclerView addAccountRcl;
    /**
     * Details of the chosen saved account. Any click on a fixed method row resets all three to
     * empty strings, so they hold values only after a WITHDRAWALS_ACCOUNT_TYPE_CHANGE event.
     */
    private String userName = "", accountStr = "", tel = "";
    private int REQUEST_PAY_CARD_CODE = 10;
    private ImageView payCardIv, aliPayIv, wxPayIv;
    private WithdrawalsAccountAdapter mAdapter;
    private List<WithdrawalsAccountModel> accountList = new ArrayList<>();
    private RecycleLinearLayoutManager mLayoutManager;
    /**
     * Sent as the payType extra. The payCardRl, aliPayRl and wxPayRl rows set 3, 2 and 1, and a
     * saved account supplies its own type. It starts at 2, the value the aliPayRl row sets, so
     * submitting without touching a row sends 2.
     */
    private int selectPayType = 2;

    @Override
    public int layoutResID() {
        return R.layout.activity_withdrawals;
    }

    @Override
    public void initView() {
        // The three sources registered here match the cases handled in update and the three
        // removals in onDestroy.
        EventCenter.addEventUpdateListener(Source.WITHDRAWALS_ACCOUNT_RETURN, this);
        EventCenter.addEventUpdateListener(Source.WITHDRAWALS_ACCOUNT_NODATA, this);
        EventCenter.addEventUpdateListener(Source.WITHDRAWALS_ACCOUNT_TYPE_CHANGE, this);
        setTitleText(getString(R.string.wallet_withdrawals));
        withdrawalsAccountEdit = (EditText) findViewById(R.id.edit_withdrawals_account);
        submitTv = (TextView) findViewById(R.id.tv_submit);
        submitTv.setOnClickListener(this);
        withdrawalsAccountTv = (TextView) findViewById(R.id.tv_withdrawals_account);
        payCardRl = (RelativeLayout) findViewById(R.id.rl_paycard);
        payCardRl.setOnClickListener(this);
        aliPayRl = (RelativeLayout) findViewById(R.id.rl_alipay);
        aliPayRl.setOnClickListener(this);
        wxPayRl = (RelativeLayout) findViewById(R.id.rl_wxpay);
        wxPayRl.setOnClickListener(this);
        payCardIv = (ImageView) findViewById(R.id.paycard_select_iv);
        aliPayIv = (ImageView) findViewById(R.id.alipay_select_iv);
        wxPayIv = (ImageView) findViewById(R.id.wxpay_select_iv);
        addAccountRl = (RelativeLayout) findViewById(R.id.rl_add_account);
        addAccountRcl = (RecyclerView) findViewById(R.id.rlv_add_account);
        mAdapter = new WithdrawalsAccountAdapter(this);
        mLayoutManager = new RecycleLinearLayoutManager(this);
        // Limits the amount to two decimal places and clears a lone dot. The number that
        // validateData and onClick parse comes from this field.
        withdrawalsAccountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                /** 如果输入内容只有“.”则清空
                 */
                if (s.toString().equals(".")) {
                    //先移除监听，再对EditText设置内容，防止陷入递归中，引起栈内存溢出
                    withdrawalsAccountEdit.removeTextChangedListener(this);
                    withdrawalsAccountEdit.setText("");
                    //重新添加监听
                    withdrawalsAccountEdit.addTextChangedListener(this);
                }
                String text = s.toString();
                // len is the position of the first dot. Both -1 (no dot) and 0 (a leading dot, as
                // in ".5") return without trimming.
                int len = text.indexOf(".");
                if (len <= 0) {
                    return;
                }
                // Trims one digit past the second decimal. For "12.345", len is 2 and 6 - 2 - 1 =
                // 3 > 2, so delete(5, 6) removes the "5" and leaves "12.34". Only one character
                // goes per call, but the edit calls this watcher again, so a longer tail is cut
                // one digit at a time.
                if (text.length() - len - 1 > 2) {//小数点后依然大于两位
                    s.delete(len + 3, len + 4);
                }
            }
        });
    }

    @Override
    public void initData() {
        // onResume uses this instance to request the account list.
        mEncashGetAccountParse = EncashGetAccountParse.getInstance(this);
        String availableBalance = getIntent().getStringExtra("availableBalance");
        // The extra is shown as-is. validateData later parses this TextView's text as a
        // BigDecimal, so it has to be a plain decimal string.
        withdrawalsAccountTv.setText(availableBalance);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so accounts added on another screen appear when the user comes
        // back. The reply arrives through update.
        super.onResume();
        /**
         * 获取用户的提现方式列表
         */
        mEncashGetAccountParse.encashGetAccount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                if (validateData()) {
                    // Reached only after validateData returned true, so the text parses and lies
                    // between 1 and the available balance.
                    double account = Double.valueOf(withdrawalsAccountEdit.getText().toString().trim());
                    //金额换算为分，四舍五入避免浮点误差
                    int fee = (int) Math.round(account * 100);
                    // fee is in cents. A value such as 0.29 * 100 comes out as 28.999999999999996
                    // in double arithmetic; Math.round gives 29, where a plain cast would give 28.
                    Log.e(TAG, "account===" + account + "(int)account====" + fee);
                    Intent intent = new Intent(this, PayCardInfoActivity.class);
                    intent.putExtra("userName", userName);
                    intent.putExtra("account", accountStr);
                    intent.putExtra("tel", tel);
                    intent.putExtra("payType", selectPayType);
                    intent.putExtra("fee", fee);
                    startActivity(intent);
                }
                break;
            // Choosing a fixed method row clears the saved-account fields and unchecks every saved
            // account, so only one choice stays active. The three row cases differ only in the
            // type value and which icon is checked.
            case R.id.rl_paycard:
                selectPayType = 3;
                userName = "";
                tel = "";
                accountStr = "";
                payCardIv.setImageResource(R.drawable.check_select_pressed);
                aliPayIv.setImageResource(R.drawable.check_select_normal);
                wxPayIv.setImageResource(R.drawable.check_select_normal);
                for (WithdrawalsAccountModel model : accountList) {
                    model.setSelected(false);
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.rl_alipay:
                selectPayType = 2;
                userName = "";
                tel = "";
                accountStr = "";
                payCardIv.setImageResource(R.drawable.check_select_normal);
                aliPayIv.setImageResource(R.drawable.check_select_pressed);
                wxPayIv.setImageResource(R.drawable.check_select_normal);
                for (WithdrawalsAccountModel model : accountList) {
                    model.setSelected(false);
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.rl_wxpay:
                selectPayType = 1;
                userName = "";
                tel = "";
                accountStr = "";
                payCardIv.setImageResource(R.drawable.check_select_normal);
                aliPayIv.setImageResource(R.drawable.check_select_normal);
                wxPayIv.setImageResource(R.drawable.check_select_pressed);
                for (WithdrawalsAccountModel model : accountList) {
                    model.setSelected(false);
                }
                mAdapter.notifyDataSetChanged();
                break;

        }
    }

    /**
     * 验证用户输入的金额是否合理
     *
     * @return 金额合理时返回true
     */
    public boolean validateData() {
        // An empty field and a non-positive amount show the same prompt.
        if (TextUtils.isEmpty(withdrawalsAccountEdit.getText().toString())) {
            T.showShort(this, "请填写所需提现金额");
            return false;
        }
        BigDecimal account = new BigDecimal(withdrawalsAccountEdit.getText().toString().trim());
        BigDecimal availableBalance = new BigDecimal(withdrawalsAccountTv.getText().toString().trim());
        BigDecimal countAccount = new BigDecimal(1);
        // BigDecimal.compareTo returns exactly -1, 0 or 1. So != 1 rejects zero and negatives, and
        // == 1 below means greater than the balance.
        if (account.compareTo(BigDecimal.ZERO) != 1) {
            T.showShort(this, "请填写所需提现金额");
            return false;
        }
        if (account.compareTo(availableBalance) == 1) {
            T.showShort(this, "可提现金额不足");
            return false;
        }
        // The minimum of 1 is checked last. With a balance of 10, "0.5" passes the first two
        // checks and is rejected here. Against a balance of 0.3, "0.5" gets the
        // insufficient-balance message instead.
        if (account.compareTo(countAccount) == -1) {
            T.showShort(this, "最低提现金额1元");
            return false;
        }
        return true;
    }

    @Override
    public void update(Event event) {
        // Each case hands its view work to the UI thread through HFApplication.runOnUiThread.
        switch (event.getId()) {
            case Source.WITHDRAWALS_ACCOUNT_RETURN:
                // The field is replaced on the calling thread. The fixed-row clicks in onClick
                // later clear the selection flags on this same list.
                accountList = (List<WithdrawalsAccountModel>) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addAccountRl.setVisibility(View.VISIBLE);
                        addAccountRcl.setVisibility(View.VISIBLE);
                        // The layout manager and adapter are set again on every reply, and the
                        // adapter gets the new list before the redraw.
                        addAccountRcl.setLayoutManager(mLayoutManager);
                        mAdapter.setAccountList(accountList);
                        addAccountRcl.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case Source.WITHDRAWALS_ACCOUNT_NODATA:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addAccountRl.setVisibility(View.GONE);
                        addAccountRcl.setVisibility(View.GONE);
                    }
                });

                break;
            case Source.WITHDRAWALS_ACCOUNT_TYPE_CHANGE:
                // Picking a saved account copies its type and details into the shared fields and
                // unchecks all three fixed rows. This is the reverse of the row clicks in onClick.
                final WithdrawalsAccountModel account = (WithdrawalsAccountModel) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectPayType = account.getAccountType();
                        userName = account.getUserName();
                        tel = account.getTel();
                        accountStr = account.getAccount();
                        payCardIv.setImageResource(R.drawable.check_select_normal);
                        aliPayIv.setImageResource(R.drawable.check_select_normal);
                        wxPayIv.setImageResource(R.drawable.check_select_normal);
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the three listeners added in initView, so events sent after destruction no
        // longer reach this activity.
        EventCenter.removeListener(Source.WITHDRAWALS_ACCOUNT_TYPE_CHANGE, this);
        EventCenter.removeListener(Source.WITHDRAWALS_ACCOUNT_RETURN, this);
        EventCenter.removeListener(Source.WITHDRAWALS_ACCOUNT_NODATA, this);
    }
}
