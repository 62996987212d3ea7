/*
 * Lets the user pick one class of a school and returns it to the caller as an activity result.
 * initView sets up the back and done buttons, reads the school id from the launching intent and
 * subscribes to PUBLIC_PHOTO_CLASS_LIST events. initData then starts a background database read. A
 * read that yields classes fills the adapter; a read that yields nothing sends a server request.
 * The event listener repeats the database read whenever that event arrives, so loading is a loop
 * of read, request and reread, capped by requestCount.
 */
package com.evtenor.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.SelectClassAdapter;
import com.evtenor.dao.ContactManager;
import com.evtenor.dao.model.ContactClassModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.core.AsyncTask;

/**
 * 
 * (选择班级)
 */
public class SelectClassActivity extends HFBaseActivity implements EventUpdateListener,OnClickListener {
	private static final String TAG = "SelectClassActivity";
	
	private MyListView mMyListView;
	private SelectClassAdapter mSelectClassAdapter;
	private List<ContactClassModel> mClassNameList = new ArrayList<ContactClassModel>();
	private ContactClassModel ClassNameModel;
	private ContactManager mContactManager;
	private Context mContext = this;
	/**
	 * Stays 0 when the launching intent has no "schoolId" extra; it is used both for the database
	 * query and for the server request.
	 */
	private int schoolId = 0;
	
	private ImageView imgLeft;
	private LinearLayout mlinRight;
	
	/**
	 * Counts server requests sent after empty database reads; the check in onPostExecute stops the
	 * reread loop after five requests.
	 */
	private int requestCount = 0;
	@Override
	public int layoutResID() {
		return R.layout.activity_select_school;
	}

	@Override
	public void initView() {
		setTitleText("请选择班级");
		imgLeft = getLeftImg();
		imgLeft.setImageResource(R.drawable.image_back);
		imgLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mlinRight = getRightTvLin("完成", 18);

		mlinRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first selected entry is returned, so with several selections the
				// earliest in the adapter's list wins; with none selected a toast prompts the user
				// and the screen stays open.
				if (mSelectClassAdapter.getListSelected().size() != 0) {
					ClassNameModel = mSelectClassAdapter.getListSelected().get(0);
					Log.e(TAG, "选择的班级是" + ClassNameModel.getClassName());
					Intent intent = new Intent();
					intent.putExtra("ClassNameModel",ClassNameModel);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					T.showShort(mContext, "请选择要发布的班级");
				}
			}
			
		});
		
		Intent intent = getIntent();
		if (null != intent) {
			schoolId = intent.getIntExtra("schoolId", 0);
		}
		

		// Registered here and removed in onDestroy, so rereads happen only while the activity is
		// alive.
		EventCenter.addEventUpdateListener(Source.PUBLIC_PHOTO_CLASS_LIST, this);
		mContactManager = ContactManager.getInstance(this);
		mMyListView = (MyListView) findViewById(R.id.lv_selclass);
		mSelectClassAdapter = new SelectClassAdapter(this);
		
	}
	

	@Override
	public void initData() {
		super.initData();
		getClassNameFromDao();
	}
	
	
	
	private void getClassNameFromDao() {
		/**
		 * 从数据库中获取数据
		 */
		new AsyncTask<String, Integer, List<ContactClassModel>>() {
			@Override
			protected List<ContactClassModel> doInBackground(String... params) {
				// Runs off the UI thread; the returned list is handed to onPostExecute on the UI
				// thread.
				return mContactManager.getSendNotifyClassListFromDao(schoolId);
			}

			@Override
			protected void onPostExecute(List<ContactClassModel> result) {
				super.onPostExecute(result);
				if (result.size() > 0) {
					// Empties the old list object before the field is pointed at the new result
					// below.
					mClassNameList.clear();
					Log.e(TAG, "result" + result.size());
					
					Iterator<ContactClassModel> iterator = result.iterator();
					while (iterator.hasNext()) {
						ContactClassModel thisModel = iterator.next();
						Log.e(TAG, "班级名" + thisModel.getClassName() + "班级id" + thisModel.getClassId());
						// Entries with class id 0 are dropped through the iterator, which allows
						// removal during iteration; if every entry has id 0, the adapter gets an
						// empty list and no server request is sent.
						if (thisModel.getClassId() == 0) {
							iterator.remove();
							Log.e(TAG, "result 班级圈列表 " + result.size() + MyUserUtil.getClassId());
						}
					}
					mClassNameList = result;
					if (null != mSelectClassAdapter) {
						mMyListView.setAdapter(mSelectClassAdapter);
						mSelectClassAdapter.setClassNameModelList(mClassNameList);
					}
				} else {
					// Example: while requestCount is 0 through 4, each empty read sends a request,
					// five in all. The sixth empty read finds 5, resets the counter to 0 and shows
					// the no-class toast, so a later event starts a fresh round of five.
					if (requestCount < 5) {
						requestCount ++;
						/**
						 * 访问服务器
						 */
						mContactManager.getContactClassList(schoolId, GlobalVar.PUBLIC_PHOTO_GET_CLASS_LIST);
						MyUserUtil.setPublicPhotoSchoolId(schoolId);
					} else {
						requestCount = 0;
						T.showShort(mContext, "您当前没有可选择发布的班级, 请稍后重试");
					}
				}
			}
		}.execute();
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
			case Source.PUBLIC_PHOTO_CLASS_LIST:
				// The event only triggers a new database read; the class list itself comes from
				// the database, not from the event.
				getClassNameFromDao();
				break;
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener(Source.PUBLIC_PHOTO_CLASS_LIST, this);
	}
}
