/*
 * Menu screen with two rows, one opening campaign management and one opening the order list.
 * initView must run before initData, because initData attaches the click listener to the rows
 * found there and creates the single Intent that onClick retargets with setClass before each
 * start. update handles no event ids.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtenor.HFBaseActivity;
import com.evtenor.event.Event;
import com.evtenor.event.EventUpdateListener;

public class SchoolCampaignActivity extends HFBaseActivity implements EventUpdateListener, View.OnClickListener{
	private String TAG=getClass().getSimpleName();
	private RelativeLayout campaignManageRl,participantManageRl;
	private Intent intent;

	@Override
	public int layoutResID() {
		return R.layout.activity_school_campaign;
	}

	@Override
	public void initView() {
		setTitleText(getString(R.string.school_campaign_order));
		campaignManageRl = (RelativeLayout) findViewById(R.id.rl_campaign_manage);
		participantManageRl = (RelativeLayout) findViewById(R.id.rl_order_manage);
	}

	@Override
	public void initData() {
		
		campaignManageRl.setOnClickListener(this);
		participantManageRl.setOnClickListener(this);
		// One Intent is reused for both targets; setClass replaces the target each time, so no
		// extras are ever carried over.
		intent = new Intent();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_campaign_manage) {
			intent.setClass(this, CampaignManageActivity.class);
			startActivity(intent);
		} else if (id == R.id.rl_order_manage) {
			intent.setClass(this, CampaignOrderListActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
