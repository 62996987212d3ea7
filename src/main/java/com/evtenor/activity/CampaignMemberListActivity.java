/*
 * Displays a campaign's registrants. initData reads the EventMemberModel list passed as the
 * "memberModelList" intent extra and binds it to a MyListView through CampaignMemberListAdapter.
 * It relies on the adapter and list view that initView creates, so initView must run first.
 */
package com.evtenor.activity;

import android.content.Intent;

import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.CampaignMemberListAdapter;
import com.evtenor.dao.model.EventItem;
import com.evtenor.event.Event;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.model.EventMemberModel;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class CampaignMemberListActivity extends HFBaseActivity implements
		EventUpdateListener {

	private String TAG = this.getClass().getSimpleName();

	private List<EventItem> eventList = new ArrayList<EventItem>();

	private MyListView memberLv;

	private CampaignMemberListAdapter mAdapter;

	private List<EventMemberModel> memberModelList = new ArrayList<EventMemberModel>();

	@Override
	public void initView() {
		setTitleText("报名人");
		memberLv = (MyListView) findViewById(R.id.lv_member);
		mAdapter = new CampaignMemberListAdapter(this);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		memberModelList = (List<EventMemberModel>) intent
				.getSerializableExtra("memberModelList");

		// The list is set on the adapter before the adapter is attached, so the first layout
		// already shows the registrants.
		mAdapter.setList(memberModelList);
		memberLv.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void update(Event event) {
		short id = event.getId();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int layoutResID() {

		return R.layout.activity_campaign_member_list;
	}

}
