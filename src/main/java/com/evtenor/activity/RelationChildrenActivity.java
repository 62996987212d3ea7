/*
 * Hub screen with two rows that route the user into linking flows. The child-info row opens
 * SafetyCertificationActivity with the kindergarten model when the screen was started from a
 * school list, and otherwise opens RelationChildrenListActivity with relationChild 1. The account
 * row always opens that list with relationChild 2.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtenor.HFBaseActivity;
import com.evtenor.dao.model.KindergartenModel;

/**
 * Description：关联孩子页面
 *
 */
public class RelationChildrenActivity extends HFBaseActivity implements View.OnClickListener{

	private String TAG = getClass().getSimpleName();
	private int REQUEST_JOIN_SCHOOL_CODE = 1001;//申请加入幼儿园REQUEST码
	private RelativeLayout childrenInfoRl,childrenAccountRl;
	private boolean fromSchoolList;
	private KindergartenModel  kinderModel;


	@Override
	public void initView() {
		setTitleText(getString(R.string.relation_children));
		childrenInfoRl = (RelativeLayout) findViewById(R.id.rl_children_info);
		childrenInfoRl.setOnClickListener(this);
		
		childrenAccountRl = (RelativeLayout) findViewById(R.id.rl_children_account);
		childrenAccountRl.setOnClickListener(this);
		
	}

	@Override
	public void initData() {
		// Both extras are read once; kinderModel may be absent and is forwarded only when
		// fromSchoolList is true.
		fromSchoolList =getIntent().getBooleanExtra("fromSchoolList", false);
		kinderModel =(KindergartenModel)getIntent().getSerializableExtra("kinderModel");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public int layoutResID() {
		return R.layout.activity_relation_children;
	}

	@Override
	public void onClick(View view) {
		// A new Intent is built for each click, so no extras carry over between taps.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.rl_children_info: //关联孩子信息
			 if(fromSchoolList){//申请加入幼儿园
				 intent.setClass(this,SafetyCertificationActivity.class);
				 intent.putExtra("kinderModel",kinderModel);
				 startActivity(intent);
			 }else{
				 intent.setClass(this,RelationChildrenListActivity.class);
				 // The list screen uses this value to choose its title, button label and next
				 // screen.
				 intent.putExtra("relationChild", 1);
				 startActivity(intent);
			 }
			break;
		case R.id.rl_children_account:  //关联子账号
			intent.setClass(this,RelationChildrenListActivity.class);
			intent.putExtra("relationChild", 2);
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
