/*
 * Shows the current user's children in a list that stays hidden until data arrives. It registers
 * for two events in initView, creates the request helper in initData, and asks for the children on
 * every onResume. update() then fills and shows the list, or hides it when there are none.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.view.View;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.RelationChildrenListAdapter;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetMyChildrenParse;
import com.evtenor.model.ChildInfo;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class MakeAlbumActivity extends HFBaseActivity implements View.OnClickListener, EventUpdateListener{
	
	@SuppressWarnings("unused")
	private String TAG = getClass().getSimpleName();
	
	private MyListView albumLv;
	private GetMyChildrenParse mGetMyChildrenParse;
	private RelationChildrenListAdapter mAdapter;
	
	private List<ChildInfo> childrenList = new ArrayList<ChildInfo>();

	@Override
	public int layoutResID(){
		return R.layout.activity_make_album;
	}

	@Override
	public void initView() {
		setTitleText(getString(R.string.album_production));
		//监听
        EventCenter.addEventUpdateListener(Source.MY_CHILDREN_RETURN, MakeAlbumActivity.this);
        EventCenter.addEventUpdateListener(Source.MY_CHILDREN_IS_NULL, MakeAlbumActivity.this);
		albumLv = (MyListView) findViewById(R.id.album_lv);
		albumLv.setVisibility(View.GONE);
		
		mAdapter = new RelationChildrenListAdapter(MakeAlbumActivity.this);
	}

	@Override
	public void initData() {
		
		// onResume calls getMyChildren on this object, so it must exist before the first resume.
		mGetMyChildrenParse = GetMyChildrenParse.getInstance(MakeAlbumActivity.this);

		albumLv.setAdapter(mAdapter);
		
	}

	

	

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 // The children are requested again on each resume, so returning to this screen refreshes
		 // the list.
		 mGetMyChildrenParse.getMyChildren();
	}
	
	
	
	@Override
	public void update(Event event) {
		switch (event.getId()) {
		
		case Source.MY_CHILDREN_RETURN:
			// The event object is taken as the children list. The adapter update and the
			// visibility change are posted to the UI thread through the application.
			childrenList = (List<ChildInfo>) event.getObject();
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					albumLv.setVisibility(View.VISIBLE);
					mAdapter.setList(childrenList);
				}
			});
			break;
		case Source.MY_CHILDREN_IS_NULL:
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					albumLv.setVisibility(View.GONE);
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
		EventCenter.removeListener(Source.MY_CHILDREN_RETURN, this);
		EventCenter.removeListener(Source.MY_CHILDREN_IS_NULL, this);
	}
	
	
	
}
