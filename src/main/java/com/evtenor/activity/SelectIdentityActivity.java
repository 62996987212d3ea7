/*
 * Lets a user choose to join as a parent, teacher or student and passes the school context on to
 * the next screen. initData reads the kindergarten model, combination name and source flag from
 * the intent extras, plus a class id and name from an optional data Uri. Each button then starts
 * the matching activity with all of these values as extras. The back key is intercepted: when this
 * is the only activity in the CommonActivityManager stack, the home page is started before this
 * screen is popped.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.HfNotificationManager;
import com.evtenor.utils.res.UpdateResourceParse;

/**
 * 
 * (选择身份)
 */
public class SelectIdentityActivity extends HFBaseActivity implements OnClickListener{
	private String TAG = this.getClass().getSimpleName();
	private Button parentBtn;
	private Button teacherBtn;
	private Button studentBtn;
	private KindergartenModel kinderModel;

	private String combinationName;
	
	/**
	 * Stays 0 unless the data Uri carries a non-empty "classid" query parameter.
	 */
	private int classId;
	/**
	 * Starts as an empty string. With a data Uri it is replaced by the "classname" parameter,
	 * which is null when that parameter is missing.
	 */
	private String className = "";
	private boolean fromSchoolList;
	
	@Override
	public int layoutResID() {
		return R.layout.activity_select_identity;
	}

	@Override
	public void initView() {
		setTitleText(getString(R.string.select_identity));
		
		parentBtn = (Button) findViewById(R.id.btn_parent);
		parentBtn.setOnClickListener(this);
		teacherBtn = (Button) findViewById(R.id.btn_teacher);
		teacherBtn.setOnClickListener(this);
		studentBtn = (Button) findViewById(R.id.btn_student);
		studentBtn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		fromSchoolList = getIntent().getBooleanExtra("fromSchoolList", false);
		kinderModel = (KindergartenModel) getIntent().getSerializableExtra("kinderModel");
		combinationName = getIntent().getStringExtra("combinationName");
		Uri uri = getIntent().getData();
		// Only an intent that carries a data Uri supplies a class id and name; otherwise both keep
		// their defaults.
		if(uri!= null){
			String string_id = uri.getQueryParameter("classid");
			className = uri.getQueryParameter("classname");
			Log.e(TAG, "classId"+"==="+classId+"className==="+className);
			if(TextUtils.isEmpty(string_id)){
				classId = 0;
			}else{
				// Integer.parseInt throws NumberFormatException for a non-numeric value such as
				// "abc", so the parameter must hold digits.
				classId = Integer.parseInt(string_id);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			// The parent path goes to SelectChildrenActivity without an isStudent extra; the
			// teacher and student paths share JoinSchoolActivity and differ only in isStudent.
			case R.id.btn_parent:
				intent.setClass(this,SelectChildrenActivity.class);
				intent.putExtra("kinderModel", kinderModel);
				intent.putExtra("fromSchoolList", fromSchoolList);
				intent.putExtra("combinationName", combinationName);
				intent.putExtra("classId", classId);
				intent.putExtra("className", className);
				startActivity(intent);
				break;
			case R.id.btn_teacher:
				intent.setClass(this,JoinSchoolActivity.class);
				intent.putExtra("kinderModel", kinderModel);
				intent.putExtra("combinationName", combinationName);
				intent.putExtra("fromSchoolList", fromSchoolList);
				intent.putExtra("isStudent", false);
				intent.putExtra("classId", classId);
				intent.putExtra("className", className);
				startActivity(intent);
				
				break;
			case R.id.btn_student:
				intent.setClass(this,JoinSchoolActivity.class);
				intent.putExtra("kinderModel", kinderModel);
				intent.putExtra("combinationName", combinationName);
				intent.putExtra("fromSchoolList", fromSchoolList);
				intent.putExtra("isStudent", true);
				intent.putExtra("classId", classId);
				intent.putExtra("className", className);
				startActivity(intent);
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A count of 1 means no other tracked activity is beneath this one, so
			// HomePageActivity is started with the contact origin extra, after initNativeUrl runs.
			if (CommonActivityManager.getActivityManager().activityCount() == 1) {
				Intent intent = new Intent();
				intent.setClass(this, HomePageActivity.class);
				intent.putExtra(HfNotificationManager.FROM_WHERE, HfNotificationManager.IS_FROM_CONTANT);
				UpdateResourceParse.getInstance(HFApplication.getContext()).initNativeUrl();
				startActivity(intent);
				
			}
			CommonActivityManager.getActivityManager().popActivity(this);
		}
		// Returns false for every key, back included, so the key is always reported as unhandled.
		return false;
	}
}
