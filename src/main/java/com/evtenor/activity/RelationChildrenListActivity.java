/*
 * Lists the user's children and offers one button whose target depends on the relationChild extra.
 * The event listener is registered in initView, and the children are requested again on every
 * onResume through GetMyChildrenParse. The reply arrives as a MY_CHILDREN_RETURN event and is
 * handed to the adapter on the UI thread, so returning from a linking screen refreshes the list.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.RelationChildrenListAdapter;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetMyChildrenParse;
import com.evtenor.model.ChildInfo;
import com.evtenor.utils.T;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：点击儿童档案，孩子的信息列表页
 *
 */
public class RelationChildrenListActivity extends HFBaseActivity implements EventUpdateListener,View.OnClickListener{

	private String TAG = getClass().getSimpleName();
	
	private MyListView childrenLv;
	private Button  relationBtn;
	private RelationChildrenListAdapter mAdapter;
	private List<ChildInfo> childrenList= new ArrayList<ChildInfo>();
	private GetMyChildrenParse   mGetMyChildrenParse;
	private int relationChild = 0;//区分跳转（1：关联孩子信息、2：关联子账号）

	@Override
	public void initView() {
		// Registered in initView so it is in place before the first request in onResume; removed
		// in onDestroy.
		EventCenter.addEventUpdateListener(Source.MY_CHILDREN_RETURN, this);
		childrenLv = (MyListView) findViewById(R.id.children_lv);
		mAdapter = new RelationChildrenListAdapter(this);
		relationBtn = (Button) findViewById(R.id.relation_btn);
		relationBtn.setOnClickListener(this);

	}

	@Override
	public void initData() {
		mGetMyChildrenParse = GetMyChildrenParse.getInstance(this);
		// A missing extra leaves 0, which initData treats like 2 (account titles) but onClick
		// rejects with an error toast.
		relationChild = getIntent().getIntExtra("relationChild", 0);
		if(relationChild==1){//孩子信息
			setTitleText(getString(R.string.children_info));
			relationBtn.setText(getString(R.string.relation_children_info));
		}else{//子账号
			setTitleText(getString(R.string.children_account));
			relationBtn.setText(getString(R.string.relation_children_account));
		}
		childrenLv.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the list reloads after the user comes back
		// from a linking screen.
		mGetMyChildrenParse.getMyChildren();
	}

	@Override
	public int layoutResID() {
		return R.layout.activity_relation_children_list;
	}
	
	@Override
	public void update(Event event) {
		short eventId = event.getId();
		switch (eventId) {
			case Source.MY_CHILDREN_RETURN: //获取我的孩子列表成功
				// Replaces the whole list with the event's object instead of merging it; the
				// adapter is updated only inside the posted Runnable.
				childrenList = (List<ChildInfo>) event.getObject();
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						mAdapter.setList(childrenList);
					}
				});
				break;

			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
			case R.id.relation_btn:  //关联孩子信息或子账号
				// 1 leads to city selection for linking child info, and 2 leads to
				// RelationChildAccountActivity.
				if(relationChild==1){//孩子信息
					intent.setClass(this,CitySelectActivity.class);
					startActivity(intent);
				}else if(relationChild==2){//子账号
					intent.setClass(this,RelationChildAccountActivity.class);
					startActivity(intent);
				}else{
					T.showShort(this,"孩子信息有误,请退出此页面后重新进入");
				}
				break;
			default:
				break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener(Source.MY_CHILDREN_RETURN, this);
	}

}
