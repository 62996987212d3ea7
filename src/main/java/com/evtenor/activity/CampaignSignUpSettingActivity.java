/*
 * Lets the organiser set up sign-up for a campaign: a consultation phone number, an optional
 * sign-up deadline and the list of fields attendees must fill in. initData seeds the list with
 * fixed name and phone items, which the adapter renders. The list grows when SingleTextActivity
 * returns a custom single-line field and shrinks through onRemoveClick. The toggle decides whether
 * a deadline applies and shows the deadline row; tapping that row opens a date picker that rejects
 * times before now. The Done button validates, then returns phone, endTime and the field list to
 * the caller as the activity result.
 */
package com.evtenor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.R;
import com.evtenor.adapter.CampaignSignUpSettingAdapter;
import com.evtenor.model.CampaignSignUpSettingModel;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.DialogUtil;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.T;
import com.evtenor.view.RecycleLinearLayoutManager;
import com.evtenor.view.ToggleButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动报名设置
 */
public class CampaignSignUpSettingActivity extends HFBaseActivity implements View.OnClickListener, CampaignSignUpSettingAdapter.OnRemoveClickListener{

    private RecyclerView requiredRlv;
    private EditText phoneEditText;
    private ToggleButton toggleBtn;
    private LinearLayout deadLineLayout;
    private TextView deadLineText,addCustomFillText;
    private CampaignSignUpSettingAdapter signUpAdapter;
    /**
     * The same list object is handed to the adapter and later put into the result intent, so its
     * contents when Done is tapped are what the caller receives.
     */
    private List<CampaignSignUpSettingModel> signUpList = new ArrayList<>();
    private PopupWindow mPopup;  // 添加自定义必填项的弹出框
    private Dialog dialog;
    private LinearLayout mlinRight;

    /**
     * Request code for SingleTextActivity; onActivityResult matches on it to add a custom
     * single-line item.
     */
    private int REQUEST_SINGLE_TEXT = 1010; //单行文本返回

    /**
     * True only while the toggle is off and the deadline row is shown; it decides whether
     * validation requires a deadline and whether endTime carries the picked text or "0".
     */
    private boolean havaEndTime = false;

    @Override
    public void initView() {
        setTitleText("报名设置");
        requiredRlv = (RecyclerView) findViewById(R.id.rlv_recyclerview);
        phoneEditText = (EditText) findViewById(R.id.edit_advisory_telephone);
        phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        toggleBtn = (ToggleButton) findViewById(R.id.toggle_btn);
        deadLineLayout = (LinearLayout) findViewById(R.id.ll_deadline);
        // The deadline row and text start hidden; the toggle listener set up in initData decides
        // their visibility afterwards.
        deadLineLayout.setVisibility(View.GONE);
        deadLineLayout.setOnClickListener(this);
        deadLineText = (TextView) findViewById(R.id.tv_deadline);
        deadLineText.setVisibility(View.GONE);
        addCustomFillText = (TextView) findViewById(R.id.tv_add_custom_fill_item);
        addCustomFillText.setOnClickListener(this);

        signUpAdapter = new CampaignSignUpSettingAdapter(this,signUpList);
        // Remove taps on rows come back to onRemoveClick in this activity.
        signUpAdapter.setOnRemoveClickListener(this);

    }

    @Override
    public void initData() {
        // Right-hand title bar action labelled Done, which validates and returns the settings.
        mlinRight = getRightTvLin("完成", 18.0f);

        mlinRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateSignUpInfo()){
                    Intent intent = new Intent();
                    intent.putExtra("phone",phoneEditText.getText().toString());
                    // Without a deadline the caller gets the string "0"; with one, it gets the
                    // text shown in deadLineText, which dateDialog only sets after the picked time
                    // passed the not-before-now check.
                    String endTime = havaEndTime ? deadLineText.getText().toString() : "0";
                    intent.putExtra("endTime",endTime);
                    // The list goes out as Serializable, so every CampaignSignUpSettingModel in it
                    // must be serialisable for the extra to be written.
                    intent.putExtra("signUpList",(Serializable) signUpList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        requiredRlv.setLayoutManager(new RecycleLinearLayoutManager(this));
        CampaignSignUpSettingModel model = new CampaignSignUpSettingModel();
        model.setItemType(GlobalVar.ITEM_TYPE_NAME);
        model.setItemName("姓名");
        // Name and phone are fixed entries with canRemove false, and they sit at positions 0 and 1
        // before any custom item.
        model.setCanRemove(false);

        CampaignSignUpSettingModel model2 = new CampaignSignUpSettingModel();
        model2.setItemType(GlobalVar.ITEM_TYPE_PHONE);
        model2.setItemName("电话");
        model2.setCanRemove(false);

        signUpList.add(model);
        signUpList.add(model2);

        signUpAdapter.setSettingsList(signUpList);
        requiredRlv.setAdapter(signUpAdapter);
        signUpAdapter.notifyDataSetChanged();

        toggleBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Toggle on means no deadline: the row is hidden and the flag cleared. Toggle off
                // shows the row and makes the deadline required at validation.
                if(on){
                    if(deadLineLayout.getVisibility() == View.VISIBLE){
                        deadLineLayout.setVisibility(View.GONE);
                        deadLineText.setVisibility(View.GONE);
                    }
                    havaEndTime = false;
                }else{
                    if(deadLineLayout.getVisibility() == View.GONE){
                        deadLineLayout.setVisibility(View.VISIBLE);
                        deadLineText.setVisibility(View.VISIBLE);
                    }
                    havaEndTime = true;
                }

            }
        });

        // Runs after the listener is attached, so the flipped state can be reported to onToggle
        // and set the deadline row and flag.
        toggleBtn.toggle();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_deadline:
                dateDialog();
                break;
            case R.id.tv_add_custom_fill_item:
                // The text typed there comes back through onActivityResult and becomes a new
                // removable item.
                startActivityForResult(new Intent(this, SingleTextActivity.class), REQUEST_SINGLE_TEXT);
                break;
            default:
                break;
        }
    }

    /**
     * Inflated on the first call and cached in mPopup; later calls only show it again at the
     * bottom of the given view's window. Every option row and the dismiss text only close the
     * popup.
     */
    private void showPopup(View view) {
        if (null == mPopup) {
            View contentView = View.inflate(this, R.layout.popup_add_required_campaign, null);
            RelativeLayout singleTextLayout = (RelativeLayout) contentView.findViewById(R.id.rl_single_text);
            RelativeLayout multiTextLayout = (RelativeLayout) contentView.findViewById(R.id.rl_multi_text);
            RelativeLayout singleSelectLayout = (RelativeLayout) contentView.findViewById(R.id.rl_single_select);
            RelativeLayout multiSelectLayout = (RelativeLayout) contentView.findViewById(R.id.rl_multi_select);
            TextView popDismiss = (TextView) contentView.findViewById(R.id.class_social_item_dismiss);
            mPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopup.dismiss();
                }
            });

            singleTextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopup.dismiss();
                }
            });

            multiTextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopup.dismiss();
                }
            });

            singleSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopup.dismiss();
                }
            });

            multiSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopup.dismiss();
                }
            });
            mPopup.setAnimationStyle(R.style.Animations_MenuAnimation);
            mPopup.setFocusable(true);
            mPopup.setOutsideTouchable(true);
            // A background drawable is set together with outside-touchable so that a tap outside
            // the popup dismisses it.
            mPopup.setBackgroundDrawable(new BitmapDrawable());
            mPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        mPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results for other request codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SINGLE_TEXT) {
                // The title entered in SingleTextActivity, read from the "singleText" extra.
                String backNaeme = (String) data.getSerializableExtra("singleText");
                CampaignSignUpSettingModel model = new CampaignSignUpSettingModel();
                model.setItemType(GlobalVar.ITEM_TYPE_SINGLELINE_TEXT);
                model.setItemName(backNaeme);
                model.setCanRemove(true);
                // Inserting at the current size appends after the existing items, including the
                // fixed name and phone entries; canRemove true lets this row be removed.
                signUpAdapter.addItem(model, signUpList.size());
            }
        }
    }


    @Override
    public int layoutResID() {
        return R.layout.activity_campaign_sign_up_setting;
    }


    private void dateDialog() {
        // A new dialog is built on every tap and kept in the field so the confirm callback can
        // dismiss it.
        dialog = new DialogUtil(this).campaignSignUpPickerDialog("选择报名截止时间", "确定", "取消",
                new DialogUtil.ClickNumberPickerYes() {
                    @Override
                    public void onClickNumberPickerYes(String text) {
                        // A negative comparison means the picked time is earlier than now; the
                        // dialog then stays open with a toast and the deadline text is left
                        // unchanged.
                        if(DateUtils.getCompareToTime(text, DateUtils.getNowString()) < 0){
                            HFApplication.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    T.showShort(CampaignSignUpSettingActivity.this, "活动截止时间不能小于当前时间");
                                }
                            });
                        }else {
                            deadLineText.setText(text);
                            dialog.dismiss();
                        }
                    }
                }, new DialogUtil.ClickNo() {
                    @Override
                    public void onClickNo() {
                    }
                });
    }

    /**
     *   信息校验
     *
     * */
    private boolean validateSignUpInfo(){
       // The phone is checked first, so when both phone and deadline are missing only the phone
       // message is shown.
       if(TextUtils.isEmpty(phoneEditText.getText().toString())){
           T.showShort(this,"请填写咨询电话");
           return false;
       }
        // The deadline is required only while the toggle has enabled it.
        if(havaEndTime && TextUtils.isEmpty(deadLineText.getText().toString())){
            T.showShort(this,"请选择报名截止时间");
            return false;
        }
        return true;
    }

    /**
     *   删除一项
     *
     * */
    @Override
    public void onRemoveClick(int position) {
        // Removes the item through the adapter and redraws all rows.
        signUpAdapter.removeItem(position);
        signUpAdapter.notifyDataSetChanged();
    }
}
