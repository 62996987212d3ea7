/*
 * Lets the user turn a number of flowers into cash. The allowed count and the rate come from
 * intent extras. While the user types, the field is capped at that count and the cash value is
 * shown in yuan. Pressing submit sends the count through TipEncashParse. A TIP_ENCASH_SUCCESS
 * event then shows a toast and closes the activity.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.TipEncashParse;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.T;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class FlowerWithdrawalsActivity extends HFBaseActivity implements EventUpdateListener,View.OnClickListener {

    private String TAG;
    private EditText withdrawalsFlowerEdit;
    private TextView submitTv,flowerPriceTv;
    private TipEncashParse mTipEncashParse;
    /**
     * Both are read from intent extras in initData and default to 0. tipCount caps the input, and
     * tipRate is the cash value per flower in hundredths of a yuan.
     */
    private int tipCount,tipRate;

    public FlowerWithdrawalsActivity() {
        TAG = getClass().getSimpleName();
    }

    /**
     * The listener is registered here rather than in initData, and it is removed in onDestroy.
     */
    @Override
    public void initView() {
        EventCenter.addEventUpdateListener(Source.TIP_ENCASH_SUCCESS, this);
        setTitleText(getString(R.string.wallet_flower_withdrawals));
        withdrawalsFlowerEdit = (EditText) findViewById(R.id.edit_withdrawals_flower);
        submitTv = (TextView) findViewById(R.id.tv_withdrawals);
        submitTv.setOnClickListener(this);
        flowerPriceTv = (TextView) findViewById(R.id.tv_flower_price);
        withdrawalsFlowerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Recomputes the cash label on every edit. Empty text shows 0元. Otherwise the entry is
            // clamped to tipCount, and the value is quantity times tipRate divided by 100.
            @Override
            public void afterTextChanged(Editable editable) {
                if(TextUtils.isEmpty(editable.toString())){
                    flowerPriceTv.setText("0"+"元");
                }else{
                    int quantity = Integer.parseInt(editable.toString());
                    if(quantity > tipCount ){
                        // The watcher is removed while the capped value is written back, so
                        // setText does not call afterTextChanged again for this change.
                        withdrawalsFlowerEdit.removeTextChangedListener(this);
                        withdrawalsFlowerEdit.setText(tipCount+"");
                        withdrawalsFlowerEdit.addTextChangedListener(this);
                        quantity = tipCount;
                    }
                    // Example: 3 flowers at tipRate 50 give 150, and 150 divided by 100, formatted
                    // as #0.00, shows 1.50元.
                    int quantityPrice = quantity*tipRate;
                    // Dividing an integer by 100 always gives a finite decimal, so divide needs no
                    // rounding mode here.
                    BigDecimal bd_quantityPrice = new BigDecimal(quantityPrice);
                    flowerPriceTv.setText(df.format(bd_quantityPrice.divide(bd_100))+"元");
                }
            }
        });
    }

    /**
     * Relies on initView having bound withdrawalsFlowerEdit; the hint shows how many flowers can
     * be cashed.
     */
    @Override
    public void initData() {
        mTipEncashParse = TipEncashParse.getInstance(this);
        Intent intent = getIntent();
        tipCount = intent.getIntExtra("tipCount",0);
        tipRate = intent.getIntExtra("tipRate",0);
        withdrawalsFlowerEdit.setHint("可变现小红花"+tipCount+"朵");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_withdrawals:
                if(validateData()){
                    int count = Integer.valueOf(withdrawalsFlowerEdit.getText().toString().trim());
                    mTipEncashParse.tipEncash(count);
                }
                break;
        }
    }

    /**
     * Only rejects empty input; the upper limit is already enforced by the watcher.
     */
    public boolean validateData(){
        if(TextUtils.isEmpty(withdrawalsFlowerEdit.getText().toString())){
            T.showShort(this,"请填写所需变现红花数");
            return false;
        }



        return true;
    }


    /**
     * The success toast and closing the screen are posted to the UI thread, because the event may
     * arrive on another thread.
     */
    @Override
    public void update(Event event) {
        switch (event.getId()){
            case Source.TIP_ENCASH_SUCCESS://跳回到上一个界面
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(HFApplication.getContext(),"红花变现成功");
                        CommonActivityManager.getActivityManager().popActivity(FlowerWithdrawalsActivity.this);
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.TIP_ENCASH_SUCCESS,this);
    }

    @Override
    public int layoutResID() {
        return R.layout.activity_flower_withdraw;
    }

    /**
     * These instance fields are set up before the constructor body runs, so the watcher can use
     * them even though they are declared last.
     */
    private BigDecimal bd_100 = new BigDecimal(100);
    private DecimalFormat df = new DecimalFormat("#0.00");
}
