/*
 * Lets the user pick one of three refund options and returns the choice to the calling activity.
 * The checkboxes only display state; the three rows set refundType and the check marks through
 * onClick, starting on option 3. Choosing the day row opens a number picker whose value fills
 * refundDays and the count label. The Done button in the title bar checks the selection and
 * finishes with RESULT_OK and the extras.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.T;

public class RefundSettingActivity extends HFBaseActivity implements View.OnClickListener {

    private CheckBox canRefundCb;
    private CheckBox dayRefundCb;
    private RelativeLayout canRefundRl;
    private RelativeLayout dayRefundRl;
    private RelativeLayout noRefundRl;
    private TextView dayTv;
    private LinearLayout mlinRight;
    /**
     * Holds the selected option as 1, 2 or 3, one per row. initView sets it to 3 before the screen
     * shows, replacing the initial 1.
     */
    private int refundType = 1;
    /**
     * Stays empty until the day picker is confirmed. The Done button uses it to tell whether a day
     * count exists.
     */
    private String refundDays = "";
    private CheckBox noRefundCb;

    @Override
    public void initView() {
        setTitleText("退款设置");
        canRefundCb = (CheckBox) findViewById(R.id.cb_refund1);
        dayRefundCb = (CheckBox) findViewById(R.id.cb_refund2);
        noRefundCb = (CheckBox) findViewById(R.id.cb_refund3);
        // With the boxes unclickable, the rows are the only input, so the check marks and
        // refundType change together.
        canRefundCb.setClickable(false);
        dayRefundCb.setClickable(false);
        noRefundCb.setClickable(false);
        noRefundCb.setChecked(true);
        refundType = 3;
        canRefundRl = (RelativeLayout) findViewById(R.id.rl_before_end);
        canRefundRl.setOnClickListener(this);
        dayRefundRl = (RelativeLayout) findViewById(R.id.rl_day_refund);
        dayRefundRl.setOnClickListener(this);
        noRefundRl = (RelativeLayout) findViewById(R.id.rl_no_refund);
        noRefundRl.setOnClickListener(this);
        dayTv = (TextView) findViewById(R.id.tv_count);
        mlinRight = getRightTvLin("完成", 18);
        mlinRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 0 finishes without setting a result.
                if (refundType == 0) {
                    finish();
                } else if (refundType == 2) {//  按天退款
                    // Type 2 needs a picked day count; if refundDays is empty, only a toast is
                    // shown and the screen stays open. Example: the picker confirms "7", so the
                    // result carries refundType 2 and refundDays 7, parsed from the label.
                    if (TextUtils.isEmpty(refundDays)) {
                        T.showShort(HFApplication.getContext(), "请选择退款天数");
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("refundType", refundType);
                        intent.putExtra("refundDays", Integer.parseInt(dayTv.getText().toString()));
                        // -1 is the value of Activity.RESULT_OK.
                        setResult(-1, intent);
                        finish();
                    }
                } else {
                    // Types 1 and 3 return only refundType, with no day count.
                    Intent intent = new Intent();
                    intent.putExtra("refundType", refundType);
                    setResult(-1, intent);
                    finish();
                }
            }
        });

    }

    @Override
    public int layoutResID() {
        return R.layout.activity_refund_setting;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_before_end://开课前均可退
                refundType = 1;
                canRefundCb.setChecked(true);
                dayRefundCb.setChecked(false);
                noRefundCb.setChecked(false);
                break;
            case R.id.rl_day_refund:
                refundType = 2;
                canRefundCb.setChecked(false);
                dayRefundCb.setChecked(true);
                noRefundCb.setChecked(false);
                // The picker opens each time this row is tapped. Cancelling keeps any earlier
                // count in refundDays and the label.
                dateDialog();
                break;
            case R.id.rl_no_refund:
                refundType = 3;
                canRefundCb.setChecked(false);
                dayRefundCb.setChecked(false);
                noRefundCb.setChecked(true);
                break;
        }
    }

    private void dateDialog() {
        new DialogUtil(this).refundDayPickerDialog("选择天数", "确定", "取消", new DialogUtil.ClickNumberPickerYes() {
            @Override
            public void onClickNumberPickerYes(String content) {
                dayTv.setText(content);
                // The label and refundDays receive the same text, so the Done button's empty check
                // and its parse of the label agree.
                refundDays = content;
            }
        }, new DialogUtil.ClickNo() {
            @Override
            public void onClickNo() {

            }
        });
    }
}
