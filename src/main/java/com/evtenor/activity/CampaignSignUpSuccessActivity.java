/*
 * Shows the confirmation screen after a campaign sign-up. It reads the theme, start time, banner
 * id and address from the launching intent and fills the poster, name, date and address views. It
 * also closes the earlier screens of the sign-up flow through CommonActivityManager. fillData
 * depends on the fields and mFinalBitMap that initData sets just before calling it.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.HFBaseActivity;
import com.evtenor.R;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.DateUtils;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.res.ResUrlType;

/**
 * 报名成功
 */
public class CampaignSignUpSuccessActivity extends HFBaseActivity{

    private ImageView posterIv;  //活动海报

    private TextView campaignNameTv; //活动名称
    private TextView campaignDateTv; //活动日期
    private TextView campaignAddressTv; //活动地点

    private HFinalBitmap mFinalBitMap;

    private String theme;
    /**
     * A zero from the intent defaults means no value: fillData uses a default poster when bannerId
     * is 0 and leaves the date text unset when startTime is 0.
     */
    private long startTime ;
    private int bannerId ;
    private String address ;

    @Override
    public void initView() {
        //TitleBar
        setTitleText("报名成功");

        posterIv = (ImageView) findViewById(R.id.iv_poster);
        campaignNameTv = (TextView) findViewById(R.id.tv_campaign_name);
        campaignDateTv = (TextView) findViewById(R.id.tv_campaign_date);
        campaignAddressTv = (TextView) findViewById(R.id.tv_campaign_address);
    }

    @Override
    public void initData() {
        //得到活动信息的intent
        Intent intent = getIntent();
        theme = intent.getStringExtra("theme");
        startTime = intent.getLongExtra("startTime", 0);
        bannerId = intent.getIntExtra("bannerId", 0);
        address = intent.getStringExtra("address");

        // Must exist before fillData runs, because fillData uses it to load the poster.
        mFinalBitMap = HFinalBitmap.create(this);
        fillData();

        // Finishes the detail, ticket-type, attendee-info and sign-up-info screens, so going back
        // does not return into the finished sign-up flow.
        CommonActivityManager.getActivityManager().finishActivity(CampaignDetailActivity.class);
        CommonActivityManager.getActivityManager().finishActivity(CampaignSelectTicketTypeActivity.class);
        CommonActivityManager.getActivityManager().finishActivity(CampaignerInfoActivity.class);
        CommonActivityManager.getActivityManager().finishActivity(CampaignSignUpInfoActivity.class);

    }

    public void fillData(){
        //显示海报
        if (bannerId != 0) {
            int width = PictureSizeUtil.getPix(120);
            // The height is twice the width, and the width is the pixel size PictureSizeUtil gives
            // for 120.
            int height = width * 2;
            // The banner id is passed to the image loader as a string key with the HEAD_PHOTO_GET
            // URL type.
            mFinalBitMap.display(posterIv, String.valueOf(bannerId), height, width, ResUrlType.HEAD_PHOTO_GET, true);
        } else {
            posterIv.setImageResource(R.drawable.campaign_defult_poster);
        }

        //活动日期
        if (startTime != 0) {
            // Only a non-zero start time is formatted as a day string; otherwise the layout's own
            // date text stays.
            String startTimeStr = DateUtils.getLongToDay(startTime);
            campaignDateTv.setText(startTimeStr);
        }
        //活动名称
        campaignNameTv.setText(theme);
        //活动地点
        campaignAddressTv.setText(address);
    }

    @Override
    public int layoutResID() {
        return R.layout.activity_campaign_sign_up_success;
    }
}
