/*
 * Collects a campaign's fee items and refund rule, then returns them to the calling screen as an
 * activity result. The fee rows are shown in a RecyclerView whose adapter is handed costList.
 * initData seeds one blank row, the add button appends rows, and the adapter's remove callback
 * drops them. Tapping the refund row opens RefundSettingActivity, and its result sets refundType,
 * refundDays and the prompt. A CAMPAIGN_AMOUNT_ZERO event re-reads the typed amounts to switch the
 * refund hint. The "完成" button validates every row through getCostList before returning
 * refundType, refundDays when the type is 2, and costInfoList.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.CampaignCostSettingAdapter;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.model.CampaignCostSettingModel;
import com.evtenor.utils.T;
import com.evtenor.view.RecycleLinearLayoutManager;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CampaignCostSettingActivity extends HFBaseActivity implements  View.OnClickListener,CampaignCostSettingAdapter.OnRemoveClickListener,EventUpdateListener {

    private String TAG = getClass().getSimpleName();

    /**
     * 自定义费用布局
     */
    private RecyclerView costRlv;

    /**
     * 退款设置布局
     */
    private RelativeLayout refundRl;

    /**
     * 退款状态图片
     */
    private ImageView refundIv;
    /**
     * 退款状态
     */
    private TextView refundTv;

    /**
     * 添加自定义费用
     */
    private TextView addCostTv;

    /**
     * 自定义费用适配器
     */
    private CampaignCostSettingAdapter costAdapter;

    /**
     * 自定义费用列表
     */
    private List<CampaignCostSettingModel> costList = new ArrayList<CampaignCostSettingModel>();
    /**
     * Rebuilt by getCostList from the on-screen rows on every attempt to finish, holding each
     * row's name and its amount in hundredths; it is what goes back to the caller as "costList".
     */
    private List<CampaignCostSettingModel> costInfoList = new ArrayList<CampaignCostSettingModel>();

    //记录退款方式
    private int refundType;

    //记录退款天数
    private int refundDays;

    /**
     * onActivityResult matches the literal 1001 rather than this field, so changing the value here
     * alone would stop refund results from being read.
     */
    private int REQUEST_REFUND_CODE = 1001;   // 退款设置完选择返回码

    //RecycleView 布局
    private RecycleLinearLayoutManager mLayoutManager;
    private ImageView imgLeft;
    private LinearLayout mlinRight;
    /**
     * Written by update: true when a row with an empty amount is examined, false when a row with a
     * positive amount ends the scan.
     */
    private boolean amountZero = false;

    @Override
    public int layoutResID() {
        return R.layout.activity_campaign_cost_setting;
    }

    @Override
    public void initView() {
        setTitleText("报名费用");
        // Paired with the removal in onDestroy, so events for this source reach this screen only
        // while it exists.
        EventCenter.addEventUpdateListener(Source.CAMPAIGN_AMOUNT_ZERO,this);
        costRlv = (RecyclerView) findViewById(R.id.rlv_cost);
        refundRl = (RelativeLayout) findViewById(R.id.rl_refund);
        refundRl.setOnClickListener(this);
        refundIv = (ImageView) findViewById(R.id.iv_refund_icon);
        refundIv.setVisibility(View.GONE);
        refundTv = (TextView) findViewById(R.id.tv_refund_prompt);

        addCostTv = (TextView) findViewById(R.id.tv_add_custom_refund_item);
        addCostTv.setOnClickListener(this);

        // costList is passed to the adapter here and again through setCostList in initData.
        costAdapter = new CampaignCostSettingAdapter(this,costList);
        costAdapter.setOnRemoveClickListener(this);


    }

    @Override
    public void initData() {
        setTitleText("   ");
        imgLeft = getLeftImg();
        imgLeft.setImageResource(R.drawable.image_back);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mlinRight = getRightTvLin("完成",18);
        mlinRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCostList shows a toast and returns false at the first incomplete row, so the
                // screen stays open until every row has a name and a readable amount.
                if (getCostList()) {
                    Intent intent = new Intent();
                    intent.putExtra("refundType", refundType);
                    // refundDays is only sent for type 2, the only case in which onActivityResult
                    // reads it.
                    if (refundType == 2)
                        intent.putExtra("refundDays", refundDays);
                    // The cast works because costInfoList is created as an ArrayList, which is
                    // Serializable.
                    intent.putExtra("costList", (Serializable) costInfoList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        mLayoutManager = new RecycleLinearLayoutManager(this);
        costRlv.setLayoutManager(mLayoutManager);

        // Starts the form with one blank fee row, so a fresh screen never shows an empty list.
        CampaignCostSettingModel costModel = new CampaignCostSettingModel();
        costList.add(costModel);
        costAdapter.setCostList(costList);
        costRlv.setAdapter(costAdapter);
        costAdapter.notifyDataSetChanged();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_refund:
                Intent intent = new Intent(this,RefundSettingActivity.class);
                startActivityForResult(intent, REQUEST_REFUND_CODE);
                break;

            case R.id.tv_add_custom_refund_item:
                CampaignCostSettingModel costModel = new CampaignCostSettingModel();
                // Inserting at costList.size() places the new row after the last existing one.
                costAdapter.addItem(costModel, costList.size());
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    // Expects RefundSettingActivity to put refundType as an Integer extra; the
                    // icon is shown whenever a result arrives.
                    refundType = (Integer) data.getSerializableExtra("refundType");
                    refundIv.setVisibility(View.VISIBLE);
                    // A type other than 1, 2 or 3 leaves the prompt text as it was, even though
                    // the icon is now visible.
                    switch (refundType) {
                        case 1:
                            refundTv.setVisibility(View.VISIBLE);
                            refundTv.setText("活动结束前均可退款");
                            break;
                        case 2:
                            refundTv.setVisibility(View.VISIBLE);
                            // refundDays is updated only for type 2. Types 1 and 3 keep any
                            // earlier value, which initData does not send for them.
                            refundDays = (Integer) data.getSerializableExtra("refundDays");
                            refundTv.setText("活动结束前" + refundDays + "天可以退款");
                            break;
                        case 3:
                            refundTv.setVisibility(View.VISIBLE);
                            refundTv.setText("不支持退款");
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public void onRemoveClick(int position) {
        costAdapter.removeItem(position);
    }

    /**
     * 根据填写的费用金额切换退款提示
     */
    @Override
    public void update(Event event) {
        // The UI work below is posted to runOnUiThread, so it does not depend on the thread the
        // event is delivered on.
        switch (event.getId()) {

            case Source.CAMPAIGN_AMOUNT_ZERO:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Scans rows in order, and the first positive amount returns at once, so
                        // later rows are not checked. Example with amounts "", "0", "5": row 0
                        // shows the hint and sets amountZero true, row 1 shows the hint again, and
                        // row 2 sets amountZero false and returns.
                        for (int i = 0; i < costAdapter.getItemCount(); i++) {
                            LinearLayout linearLayout = (LinearLayout) mLayoutManager.findViewByPosition(i);
                            EditText editAmount = (EditText) linearLayout.findViewById(R.id.edit_amount);
                            if (!TextUtils.isEmpty(editAmount.getText().toString())) {
                                BigDecimal amount;
                                try {
                                    // Text that BigDecimal cannot parse counts as zero, so it gets
                                    // the same hint as a zero amount.
                                    amount = new BigDecimal(editAmount.getText().toString().trim());
                                } catch (NumberFormatException e) {
                                    amount = BigDecimal.ZERO;
                                }
                                // BigDecimal.compareTo returns -1, 0 or 1, so this holds only for
                                // amounts above zero.
                                if(amount.compareTo(BigDecimal.ZERO) == 1){
                                    amountZero = false;
                                    Log.e(TAG, "1111111111");

                                    // The prompt is only changed while its text is empty, so a
                                    // refund rule already chosen through onActivityResult stays on
                                    // screen.
                                    if(TextUtils.isEmpty(refundTv.getText())){
                                        refundIv.setVisibility(View.GONE);
                                        refundTv.setVisibility(View.GONE);
                                        refundTv.setText("");
                                    }
                                    return;
                                }else {
                                    Log.e(TAG, "33333");
                                    // A zero or negative amount shows the no-refund hint but
                                    // leaves amountZero as it was.
                                    if(TextUtils.isEmpty(refundTv.getText())){
                                        refundIv.setVisibility(View.GONE);
                                        refundTv.setVisibility(View.VISIBLE);
                                        refundTv.setText("");
                                        refundTv.setHint(R.string.campaign_no_refund_setting);
                                    }
                                }
                            }else{
                                Log.e(TAG, "22222222222");
                                if(TextUtils.isEmpty(refundTv.getText())){
                                    refundIv.setVisibility(View.GONE);
                                    refundTv.setVisibility(View.VISIBLE);
                                    refundTv.setText("");
                                    refundTv.setHint(R.string.campaign_no_refund_setting);
                                }
                                amountZero = true;
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 获取费用列表
     */
    public boolean getCostList(){
        // Cleared first, so repeated taps on "完成" do not pile up items from earlier attempts.
        costInfoList.clear();
        for (int i=0;i<costAdapter.getItemCount();i++){
            LinearLayout view = (LinearLayout)mLayoutManager.findViewByPosition(i);
            EditText editAmount = (EditText) view.findViewById(R.id.edit_amount);
            EditText editCost = (EditText) view.findViewById(R.id.edit_cost_name);
            EditText placeEdit = (EditText) view.findViewById(R.id.edit_places);
            // Each row is checked name first, then amount. The first gap shows a toast and returns
            // false, leaving costInfoList holding only the rows before it.
            if(TextUtils.isEmpty(editCost.getText().toString())) {
                T.showShort(this,"请完善自定义费用名称");
                return false;
            }
           String costName = editCost.getText().toString();
           if(TextUtils.isEmpty(editAmount.getText().toString())){
               T.showShort(this,"请完善自定义费用金额");
               return false;
           }
           int amount;
           try {
               // Converts to hundredths and truncates: "12.5" becomes 12.5 × 100 = 1250, and
               // "0.015" becomes 1.5, which intValue cuts to 1.
               amount = new BigDecimal(editAmount.getText().toString().trim()).multiply(new BigDecimal(100)).intValue();
           } catch (NumberFormatException e) {
               T.showShort(this,"请完善自定义费用金额");
               return false;
           }

           CampaignCostSettingModel model = new CampaignCostSettingModel();
           model.setCostName(costName);
           model.setAmount(amount);
           costInfoList.add(model);

        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in initView.
        EventCenter.removeListener(Source.CAMPAIGN_AMOUNT_ZERO, this);
    }
}
