/*
 * Acts as the menu for the user's bookings. Three rows, wired in initData, each open a different
 * activity through one shared Intent. update() ignores every event, and onDestroy adds nothing to
 * the base class.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtenor.HFBaseActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventUpdateListener;

/**
 * 个人中心 我预订的
 * 
 */
public class MyCampaignActivity extends HFBaseActivity implements EventUpdateListener, View.OnClickListener {
    /**
     * TAG值
     */
    private String TAG = getClass().getSimpleName();
    /**
     * 学校行活动管理
     */
    private RelativeLayout campaignManageRl;
    
    /**
     * 社会课订单管理
     */
    private RelativeLayout participantManageRl;
    
    /**
     * 社会课直播课管理 
     */
    private RelativeLayout socialClassroomRl;
    
    /**
     * 发布课程上边线 
     */ 
    private View publishClassRoomV;
    
    /**
     * 页面跳转Intent 
     */ 
    private Intent intent;
    
    @Override
    public int layoutResID() {
        return R.layout.activity_my_campaign;
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.set_my_orders));
        campaignManageRl = (RelativeLayout) findViewById(R.id.rl_campaign_manage);
        participantManageRl = (RelativeLayout) findViewById(R.id.rl_order_manage);
        socialClassroomRl = (RelativeLayout) findViewById(R.id.rl_social_classroom);
        publishClassRoomV= findViewById(R.id.v_publish_classroom);
      
    } 

    @Override
    public void initData() {
        campaignManageRl.setOnClickListener(this);
        participantManageRl.setOnClickListener(this);
        socialClassroomRl.setOnClickListener(this);
       
        // One Intent is reused for every click; setClass replaces its target each time before
        // startActivity.
        intent=new Intent();
    }

    @Override
    public void update(Event event) {
        // The switch holds only a default case, so every event falls through with no effect.
        short id = event.getId();
        switch (id) { 
           
        default:
            break;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Each row id maps to one target screen; clicks on any other view are ignored.
        switch (v.getId()) {
        case R.id.rl_campaign_manage://学校行活动管理
            intent.setClass(this, SchoolCampaignActivity.class);
            startActivity(intent);
            break;
        case R.id.rl_order_manage: //社会课订单管理
            intent.setClass(this, SocialClassOrderListActivity.class);
            startActivity(intent);
            break;
        case R.id.rl_social_classroom: //往社会课直播间添加课程
            intent.setClass(this, SocialClassAddClasshourActivity.class);
            startActivity(intent);
            break;
            
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
