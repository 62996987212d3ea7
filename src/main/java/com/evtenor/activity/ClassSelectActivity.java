/*
 * Lets the user pick one class of a kindergarten and returns it to the calling screen. The
 * kindergarten comes in as the "kinderModel" extra. initData registers for class-list events, asks
 * the server for class data and at the same time shows the first 20 classes already in the local
 * store. Later events (refresh, load more, no data, network error) reload pages from the local
 * store into the shared mArrayList. A background task then merges each page into that list and
 * switches between the loading, failure, no-data and list layouts. Picking a row returns classId
 * and the combined name with RESULT_OK and pops this activity.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.R;
import com.evtenor.adapter.ClassSelectAdapter;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.SchoolClassDao;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.dao.model.SchoolClassModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetSchoolClassParse;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NetUtils;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class ClassSelectActivity extends HFBaseActivity implements AdapterView.OnItemClickListener, SharedPrefConstant,
		EventUpdateListener, MyListView.OnLoadMoreListener, MyListView.OnRefreshListener {
	/**
	 * The adapter reads mArrayList. getDaoListView may replace it with a new list, and
	 * getClassFromDao merges pages into it, so mAdapter.setList is called again after each change.
	 */
	private MyListView mListView;
	private ClassSelectAdapter mAdapter;
	private String TAG = this.getClass().getSimpleName();
	private Activity context = this;
	private List<SchoolClassModel> mArrayList = new ArrayList<SchoolClassModel>();
	private SchoolClassDao mClassDao;
	private KindergartenModel mKinderModel;
	private LinearLayout loadingLayout,loadFailLayout,selectClassLayout,noDataLayout;
	private TextView loadingTextView,loadFailTextView,noDataTv;
	private GetSchoolClassParse mClassParse;
	private boolean kindergartenListIsUpdate,isLoadMore=false;
	private boolean fromJoinSchool = false;
	private int REQUEST_JOIN_SCHOOL_CODE = 1001;
	private int schoolId = 0;
	/**
	 * A name prefix passed in by the caller; the picked class name is appended to it before it is
	 * returned.
	 */
	private String combinationName;
	@Override
	public int layoutResID() {
		return R.layout.activity_class_select;
	}

	@Override
	public void initView() {
		// Starts in the loading state; the list and failure layouts stay hidden until local or
		// server data decides which one to show.
		MyUserUtil.setSearchKindergartenInfo(false);
		getLeftImg().setVisibility(View.INVISIBLE);
		getLeftTvLin(getString(R.string.next), 15);
		mClassParse = GetSchoolClassParse.getInstance(this);
		mClassDao = AppBaseDaoFactory.getSchoolClassDao(this);
		
		loadingLayout = (LinearLayout)findViewById(R.id.ll_loading);
		loadingLayout.setVisibility(View.VISIBLE);
		selectClassLayout = (LinearLayout)findViewById(R.id.ll_select_class);
		selectClassLayout.setVisibility(View.GONE);
		loadingTextView = (TextView)findViewById(R.id.tv_loading);
		loadingTextView.setText("班级列表正在加载中,请稍后");
		//没有数据
		noDataLayout = (LinearLayout)findViewById(R.id.ll_no_data);
		noDataTv = (TextView)findViewById(R.id.tv_no_data);
		noDataTv.setText("很抱歉,当前学校暂无班级");
		//加载失败
		loadFailLayout = (LinearLayout)findViewById(R.id.ll_load_fail);
		loadFailLayout.setVisibility(View.GONE);
		loadFailLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retries only when a network is reachable; otherwise it stays in the failure
				// state and shows the network-error toast.
				boolean result = NetUtils.isNetworkAvailable(context);
				if(result){
					Log.e(TAG, "activity班级列表请求");
					loadFailLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					selectClassLayout.setVisibility(View.GONE);
					// Repeats the first-page request from initData with the current max anchor for
					// this school; its result arrives later through update().
					mClassParse.getSchoolClass(schoolId, 1, mClassDao.getMaxItemAnchor(schoolId));
				} else {
					loadFailLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					selectClassLayout.setVisibility(View.GONE);
					T.showShort(getApplicationContext(), getResString(R.string.hf_net_error_toast));
				}
			}
		});
		loadFailTextView = (TextView)findViewById(R.id.tv_load_fail);
		loadFailTextView.setText("出错了,点击重新加载");
		//选择班级列表
		mListView = (MyListView) findViewById(R.id.class_select_listView);
		//开启刷新加载更多
		mListView.setCanRefresh(true);
		mListView.setCanLoadMore(true);
		mListView.setAutoLoadMore(true);
		mListView.setOnLoadListener(this);
		mListView.setOnRefreshListener(this);
		
		
		
	}

	/**
	 * All six listeners are added before the first request so that events it triggers reach this
	 * activity; onDestroy removes the same six.
	 */
	@Override
	public void initData() {
		//班级无数据
		EventCenter.addEventUpdateListener(Source.SCHOOL_CLASS_NO_DATA, this);
		//班级数据已更新，重新读取
		EventCenter.addEventUpdateListener(Source.SCHOOL_CLASS_REFRESH, this);
		//读取下一页
		EventCenter.addEventUpdateListener(Source.SCHOOL_CLASS_LOAD_MORE, this);
		//加载失败的事件
		EventCenter.addEventUpdateListener(Source.NET_ERROR, this);
		//隐藏“刷新”和“加载更多”头
		EventCenter.addEventUpdateListener(Source.SCHOOL_CLASS_NO_NEW_DATA,this); 
		//加载更多数据成功
		EventCenter.addEventUpdateListener(Source.SCHOOL_CLASS_LOAD_MORE_NO_NEW_DATA, this);
		Intent intent = getIntent();
        mKinderModel = (KindergartenModel) intent.getSerializableExtra("kinderModel");
        combinationName = intent.getStringExtra("combinationName");
        // Requires the "kinderModel" extra; without it mKinderModel is null and this line throws.
        setTitleText(mKinderModel.getName());
        mAdapter = new ClassSelectAdapter(this);
        mAdapter.setList(mArrayList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        schoolId = mKinderModel.getKindergartenId();
        // The server request and the local read below run side by side; whichever finishes first
        // sets the visible layout.
        mClassParse.getSchoolClass(schoolId, 1, mClassDao.getMaxItemAnchor(schoolId));
        //从本地库获取数据
        getDaoListView(schoolId, 0, 20);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The click position is shifted down by one before the adapter lookup, so row 1 maps to
		// item 0.
		SchoolClassModel kindergartenModel = (SchoolClassModel) mAdapter.getItem(position-1);	
		// Appends to the field rather than a local copy, which is fine because the activity is
		// popped right after.
		combinationName += kindergartenModel.getClassName();
		intent.putExtra("classId", kindergartenModel.getClassId());
		intent.putExtra("name", combinationName);
		setResult(Activity.RESULT_OK, intent);
		CommonActivityManager.getActivityManager().popActivity(this);	
	}
	
	/**
	 * Reads one page (startNum, count) from the local store off the UI thread, then shows it. If
	 * the page is empty it stays loading when online, or shows the failure layout when offline.
	 */
	private void getDaoListView(final int schoolId,final int startNum,final int count){
		AsyncTask<String, Integer, List<SchoolClassModel>> mTask = new AsyncTask<String, Integer, List<SchoolClassModel>>() {

			@Override
			protected List<SchoolClassModel> doInBackground(String... params) {
				List<SchoolClassModel> list = mClassDao.getClassListBySchoolIdByPage(
						schoolId, startNum, count);
				return list;
			}

			@Override
			protected void onPostExecute(List<SchoolClassModel> result) {
				// A non-null result replaces the list reference outright; it is not merged, unlike
				// in getClassFromDao.
				if(result != null) mArrayList = result; 
				if(mArrayList != null && mArrayList.size() > 0){
					//刷新布局
					selectClassLayout.setVisibility(View.VISIBLE);
					loadFailLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					//刷新ListView
					mAdapter.setList(mArrayList);
					mAdapter.notifyDataSetChanged();
				}
				// The list layout is still hidden only when no local classes were found.
				if(selectClassLayout.getVisibility() != View.VISIBLE ){
					boolean netResult = NetUtils.isNetworkAvailable(context);
					if(netResult){
						Log.e(TAG, "activity地区列表请求");
						loadFailLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.VISIBLE);
						selectClassLayout.setVisibility(View.GONE);
					} else {
						loadFailLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						selectClassLayout.setVisibility(View.GONE);
						T.showShort(getApplicationContext(), getResString(R.string.hf_net_error_toast));
					}
				}
			}
		};
		mTask.execute();
    }

	@Override
	public void update(Event event) {
		short id = event.getId();
		switch(id){
			//加载失败回调
			case Source.NET_ERROR:
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						//进行相关处理
						if(loadingLayout.getVisibility() == View.VISIBLE){
							loadFailLayout.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							selectClassLayout.setVisibility(View.GONE);
						}
					}
				});
				break;
			//无数据回调
			case Source.SCHOOL_CLASS_NO_DATA:
				//更新ui 
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loadFailLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						selectClassLayout.setVisibility(View.VISIBLE);
						// Hides the list itself and shows the no-data message inside the list
						// layout.
						mListView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				});
				break;	
			//数据更新回调
			case Source.SCHOOL_CLASS_REFRESH:
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loadFailLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.GONE);
						selectClassLayout.setVisibility(View.VISIBLE);
						//清空列表后重新从本地库读取
						mArrayList.clear();
						mAdapter.notifyDataSetChanged();
						// The list was just cleared, so the offset is 0 and the first 20 rows are
						// read again from the local store.
						getClassFromDao(schoolId, mArrayList.size(), 20, false);
					}
				});
				break;
			case Source.SCHOOL_CLASS_LOAD_MORE:
				// Runs on the event's thread and reads the next 20 rows, starting at the count
				// already shown; for example, 40 shown gives offset 40.
				getClassFromDao(schoolId, mArrayList.size(), 20, false);
				break;
			case Source.SCHOOL_CLASS_NO_NEW_DATA:
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mListView.onRefreshComplete();
						// Server had nothing new, so both the pull-to-refresh header and the
						// load-more footer are just stopped.
						mListView.onLoadMoreComplete();
					}
				});
				break;
			case Source.SCHOOL_CLASS_LOAD_MORE_NO_NEW_DATA:
				// The event carries the school id, which overwrites the field before the next page
				// is read.
				schoolId = (int)event.getObject();
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// noNewData is true here, so an empty page shows the "no more classes"
						// toast.
						getClassFromDao(schoolId, mArrayList.size(), 20, true);
						mListView.onLoadMoreComplete();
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
		EventCenter.removeListener(Source.SCHOOL_CLASS_REFRESH, this);
		EventCenter.removeListener(Source.SCHOOL_CLASS_LOAD_MORE, this);
		EventCenter.removeListener(Source.SCHOOL_CLASS_NO_DATA, this);
		EventCenter.removeListener(Source.NET_ERROR, this);
		EventCenter.removeListener(Source.SCHOOL_CLASS_NO_NEW_DATA, this);
		EventCenter.removeListener(Source.SCHOOL_CLASS_LOAD_MORE_NO_NEW_DATA, this);
	}
	
	/**
	 * Loads one page from the local store in the background, then merges it into mArrayList
	 * through comparedWithUI. Only the creation and start of the task is synchronized; the work
	 * itself runs later. Afterwards it stops the refresh and load-more spinners.
	 */
	private synchronized void getClassFromDao(
			final int schoolId, final int startNumber, final int count, final boolean noNewData) {
		AsyncTask<String, Integer, List<SchoolClassModel>> mTask = new AsyncTask<String, Integer, List<SchoolClassModel>>() {
			@Override
			protected List<SchoolClassModel> doInBackground(String... params) {
				List<SchoolClassModel> list = mClassDao
						.getClassListBySchoolIdByPage(schoolId, startNumber,
								count);
				return list;
			}

			@Override
			protected void onPostExecute(final List<SchoolClassModel> result) {
				super.onPostExecute(result);
				// A null page returns before the spinners are stopped below.
				if(result == null)
					return;
				else if(result.size() > 0){
					comparedWithUI(result);
					Log.e(TAG, "22222222222222");
					loadFailLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					selectClassLayout.setVisibility(View.VISIBLE);
					
					mListView.setVisibility(View.VISIBLE);
					mAdapter.setList(mArrayList);
					mAdapter.notifyDataSetChanged();
				} else {
					loadFailLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					selectClassLayout.setVisibility(View.VISIBLE);
					
					mListView.setVisibility(View.VISIBLE);
					mAdapter.setList(mArrayList);
					mAdapter.notifyDataSetChanged();
				}
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mListView.onRefreshComplete();
						mListView.onLoadMoreComplete();	
						//刷新成功 加载更多
						if(mListView.getVisibility() == View.VISIBLE){
							//加载更多
							if (result.size() == 0 && noNewData) {
								isLoadMore = false;
								T.showShort(ClassSelectActivity.this, "无更多班级");
							}
						} else {
							// Reached when the list view is hidden; the layout then falls back to
							// loading or failure based on the network, as in getDaoListView.
							boolean netResult = NetUtils.isNetworkAvailable(context);
							if(netResult){
								Log.e(TAG, "activity地区列表请求");
								loadFailLayout.setVisibility(View.GONE);
								loadingLayout.setVisibility(View.VISIBLE);
								selectClassLayout.setVisibility(View.GONE);
							} else {
								loadFailLayout.setVisibility(View.VISIBLE);
								loadingLayout.setVisibility(View.GONE);
								selectClassLayout.setVisibility(View.GONE);
								T.showShort(getApplicationContext(), getResString(R.string.hf_net_error_toast));
							}
						}
					}
				});
			}
		};
		mTask.execute();
	}
	
	private void filterData(String str) {
	}

	/**
	 * Merges a page into mArrayList by classId. A match, searched from the end, is replaced in
	 * place. An unmatched model is appended only if its class name is non-empty. Example: list
	 * [A(1), B(2)] plus page [B'(2), C(3)] gives [A, B', C]; a nameless D(4) would be dropped. The
	 * result is not sorted.
	 */
	private void comparedWithUI(List<SchoolClassModel> result) throws NullPointerException {
		if (result.size() > 0) {
			for (SchoolClassModel model : result) {
				boolean flag = false;
				int classId = model.getClassId();
				for (int i = mArrayList.size() - 1; i >= 0; i--) {
					if (classId == mArrayList.get(i).getClassId()) {
						mArrayList.set(i, model);
						flag = true;
						break;
					}
				}
				if (!flag) {
					if (!TextUtils.isEmpty(model.getClassName())) {
						mArrayList.add(model);
					}
				}
			}
		}
	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		// Same request as onRefresh but with 2 as the second argument; the reply comes back as a
		// SCHOOL_CLASS_* event handled in update().
		mClassParse.getSchoolClass(schoolId, 2, mClassDao.getMaxItemAnchor(schoolId));
	}

	@Override
	public void onRefresh() {
		// Resets isLoadMore so a refresh is not treated as a page load.
		isLoadMore = false;
		mClassParse.getSchoolClass(schoolId, 1, mClassDao.getMaxItemAnchor(schoolId));
	}

}
