/*
 * Shows the campaigns returned by GetEventListParse for argument 1, under the title "发布的活动". One
 * request is sent from initData, and the first CAMPAIGN_LIST_RETURN fills the adapter on the UI
 * thread.
 */
package com.evtenor.activity;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.CampaignManageAdapter;
import com.evtenor.dao.model.EventItem;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetEventListParse;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class CampaignManageActivity extends HFBaseActivity implements EventUpdateListener{

    private String TAG = getClass().getSimpleName();

    /**
     * 发布的活动列表
     */
    private MyListView campaignLv;

    private CampaignManageAdapter mAdapter;

    private GetEventListParse mGetEventListParse;

    private List<EventItem> eventList = new ArrayList<EventItem>();

    @Override
    public int layoutResID() {
        return R.layout.activity_campaign_manage;
    }

    @Override
    public void initView() {
        setTitleText("发布的活动");
        EventCenter.addEventUpdateListener(Source.CAMPAIGN_LIST_RETURN, this);
        campaignLv = (MyListView) findViewById(R.id.lv_campaign);
        mAdapter = new CampaignManageAdapter(this);
    }

    @Override
    public void initData() {
        mGetEventListParse = GetEventListParse.getInstance(this);
        // Sent once per screen creation, unlike CampaignListActivity, which requests again on
        // every resume.
        mGetEventListParse.getEventList(eventList, 1,true);
        campaignLv.setAdapter(mAdapter);
    }

    @Override
    public void update(Event event) {
        switch (event.getId()){
            case Source.CAMPAIGN_LIST_RETURN:
                // Only the reply to this screen's one request is taken. Later results under the
                // same id answer CampaignListActivity's request for all campaigns.
                EventCenter.removeListener(Source.CAMPAIGN_LIST_RETURN, this);
                // The list from the event replaces eventList; the Runnable reads the field when it
                // runs on the UI thread.
                eventList = (List<EventItem>) event.getObject() ;
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setList(eventList);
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
        // Also covers the case where the screen closes before any reply has arrived, when update
        // has not yet unregistered.
        EventCenter.removeListener(Source.CAMPAIGN_LIST_RETURN, this);

    }
}
