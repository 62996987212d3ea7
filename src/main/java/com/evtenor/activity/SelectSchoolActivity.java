/*
 * Lets the user pick one school from the locally stored contact schools and returns it as an
 * activity result under "ContactSchoolModel". initView sets up the back and done buttons, reads
 * fromWhere from the intent and subscribes to two list events. initData starts a background
 * database read. A non-empty read fills the adapter, while an empty one asks ContactManager for
 * the school list; either subscribed event repeats the read. Unlike the class picker, no counter
 * limits how many times an empty read sends a request.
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
import com.evtenor.adapter.SelectSchoolAdapter;
import com.evtenor.dao.ContactManager;
import com.evtenor.dao.model.ContactSchoolModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.core.AsyncTask;

/**
 * 
 * (选择学校)
 */
public class SelectSchoolActivity extends HFBaseActivity implements EventUpdateListener {
	
	private static final String TAG = "SelectSchoolActivity";
	private MyListView mMyListView;
	private SelectSchoolAdapter mSelectSchoolAdapter;
	private List<ContactSchoolModel> mSchoolNameList = new ArrayList<ContactSchoolModel>();
	private ContactSchoolModel mSchoolNameModel;
	private ContactManager mContactManager;
	private Context mContext = this;
	/**
	 * 从哪 发布页面
	 */
	private int fromWhere = 0;
	
	private ImageView imgLeft;
	private LinearLayout mlinRight;
	@Override
	public int layoutResID() {
		return R.layout.activity_select_school;
	}

	@Override
	public void initView() {
		setTitleText("请选择学校");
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
				// Done returns only the first selected school; with nothing selected a toast asks
				// for a choice and the activity stays open.
				if (mSelectSchoolAdapter.getListSelected().size() != 0) {
					mSchoolNameModel = mSelectSchoolAdapter.getListSelected()
							.get(0);
					Log.e(TAG, "选择的学校是" + mSchoolNameModel.getSchoolName());
					Intent intent = new Intent();
					intent.putExtra("ContactSchoolModel",mSchoolNameModel);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					T.showShort(mContext, "请选择要发布的学校");
				}
			}
			
		});
		Intent intent = getIntent();
		if (null != intent) {
			// Defaults to 0 when the extra is missing; the value is passed unchanged to
			// getContactSchoolList.
			fromWhere = intent.getIntExtra("fromWhere", 0);
		}


		// Both event ids lead to the same reread in update, and onDestroy unregisters both.
		EventCenter.addEventUpdateListener(Source.PUBLIC_PHOTO_SCHOOL_LIST, this);
		EventCenter.addEventUpdateListener(Source.SEND_NOTIFY_SHCOOL_LIST, this);
		mContactManager = ContactManager.getInstance(this);
		mMyListView = (MyListView) findViewById(R.id.lv_selclass);
		mSelectSchoolAdapter = new SelectSchoolAdapter(this);
		
	}
	

	@Override
	public void initData() {
		super.initData();
		getSchoolNameFromDao();
	}
	
	
	
	private void getSchoolNameFromDao() {
		/**
		 * 从数据库中获取数据
		 */
		new AsyncTask<String, Integer, List<ContactSchoolModel>>() {
			@Override
			protected List<ContactSchoolModel> doInBackground(String... params) {
				// The query takes no arguments, so the result does not depend on fromWhere;
				// fromWhere affects only the server request.
				return mContactManager.getContactSchoolListFromDao();
			}

			@Override
			protected void onPostExecute(List<ContactSchoolModel> result) {
				super.onPostExecute(result);
				if (result.size() > 0) {
					Log.e(TAG, "result" + result.size());
					
					Iterator<ContactSchoolModel> iterator = result.iterator();
					while (iterator.hasNext()) {
						ContactSchoolModel thisModel = iterator.next();
						Log.e(TAG, "班级名" + thisModel.getSchoolName() + "班级id" + thisModel.getSchoolId());
						// Schools with id 0 are removed through the iterator, which allows removal
						// during iteration; a list made only of such entries leaves the adapter
						// with an empty list and sends no request.
						if (thisModel.getSchoolId() == 0) {
							iterator.remove();
							Log.e(TAG, "result 班级圈列表 " + result.size() + MyUserUtil.getClassId());
						}
					}
					// The previous list is replaced rather than cleared, so the adapter always
					// gets the newest read.
					mSchoolNameList = result;
					if (null != mSelectSchoolAdapter) {
						// The adapter is set on the list view again after each successful read,
						// before its data is replaced.
						mMyListView.setAdapter(mSelectSchoolAdapter);
						mSelectSchoolAdapter.setSchoolNameModelList(mSchoolNameList);
					}
				} else {
					/**
					 * 访问服务器
					 */
					mContactManager.getContactSchoolList(fromWhere);
				}
			}
		}.execute();
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
			case Source.PUBLIC_PHOTO_SCHOOL_LIST:
			case Source.SEND_NOTIFY_SHCOOL_LIST:
				// Both subscribed ids fall through to the same database reread.
				getSchoolNameFromDao();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener(Source.PUBLIC_PHOTO_SCHOOL_LIST, this);
		EventCenter.removeListener(Source.SEND_NOTIFY_SHCOOL_LIST, this);
	}
}
