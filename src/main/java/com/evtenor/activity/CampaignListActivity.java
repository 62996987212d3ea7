/*
 * Lists campaigns and opens CampaignDetailActivity for the tapped one. Each onResume asks
 * GetEventListParse for the list with arguments 0 and true. update then receives
 * CAMPAIGN_LIST_RETURN, replaces eventList with the reply and passes it to the adapter on the UI
 * thread. The listener registered in initView is removed in onDestroy.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.CampaignListAdapter;
import com.evtenor.dao.model.EventItem;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetEventListParse;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class CampaignListActivity extends HFBaseActivity implements EventUpdateListener {

    private String TAG = getClass().getSimpleName();

    /**
     * 标题栏右边的图标
     */
    private ImageView mImageRight;

    /**
     * 活动列表
     */
    private MyListView campaignLv;

    private GetEventListParse mGetEventListParse;

    private CampaignListAdapter mAdapter ;

    private List<EventItem> eventList = new ArrayList<EventItem>();

    @Override
    public int layoutResID() {
        return R.layout.activity_campaign_list;
    }

    @Override
    public void initView() {
        EventCenter.addEventUpdateListener(Source.CAMPAIGN_LIST_RETURN,this);
        setTitleText("校园活动");
        campaignLv  = (MyListView) findViewById(R.id.lv_campaign);
        mAdapter = new CampaignListAdapter(this);

        mImageRight = getRightImg();
    }

    @Override
    public void initData() {
        mGetEventListParse = GetEventListParse.getInstance(this);

        campaignLv.setAdapter(mAdapter);
        campaignLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(CampaignListActivity.this, CampaignDetailActivity.class);

                // The clicked position is reduced by one before indexing the adapter's list, so
                // position 1 opens the first campaign.
                int eventId = mAdapter.getList().get(position -1).getEventId();
                intent.putExtra("eventId", eventId);
                startActivity(intent);
            }
        });

        // The title bar's right icon is not used on this screen.
        mImageRight.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume, so the list is fetched again when returning from the detail
        // screen.
        mGetEventListParse.getEventList(eventList,0,true);
    }

    @Override
    public void update(Event event) {
        switch (event.getId()){
            case Source.CAMPAIGN_LIST_RETURN:
                // The reply replaces the list as a whole rather than being merged into it.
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
        // Unregisters the listener added in initView.
        EventCenter.removeListener(Source.CAMPAIGN_LIST_RETURN, this);
    }
}
