/*
 * Lists the kindergartens of the area passed in the intent, lets the user search them by keyword,
 * and opens a school's brief screen on tap. initData registers this screen for six event sources,
 * reads the area, and asks mKinderParse for the area's list. Events handled in update then either
 * page rows out of the local database, ten at a time, or switch between three states: the loading
 * view, the load-fail view, and the school container. The offset for each page is the size of
 * mArrayList, the one list shared with the adapter. In the join-school flow, child screens are
 * started for a result, and the chosen class is passed back up the chain.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.R;
import com.evtenor.adapter.SchoolSelectAdapter;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.KindergartenDao;
import com.evtenor.dao.model.AreaModel;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.KindgartenListAndInfoParse;
import com.evtenor.event.parse.SearchCityListParse;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NetUtils;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.view.MyListView;
import com.evtenor.view.sortlistview.ClearEditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SchoolSelectActivity extends HFBaseActivity implements
		AdapterView.OnItemClickListener, SharedPrefConstant, EventUpdateListener,
		MyListView.OnLoadMoreListener, View.OnClickListener {
	private String TAG = getClass().getSimpleName();

	/**
	 * Kept as an Activity reference so that intents, network checks and toasts inside anonymous
	 * classes can use it.
	 */
	private Activity context = this;
	private MyListView mListView;
	private SchoolSelectAdapter mAdapter;
	/**
	 * Backs the adapter. Its size is the database offset for the next page, so rows must only be
	 * added or replaced in place.
	 */
	private List<KindergartenModel> mArrayList = new ArrayList<KindergartenModel>();
	// 加载
	private LinearLayout loadingLayout;
	private TextView loadingTextView;
	// 无数据
	private LinearLayout noDataLayout;
	// 加载失败
	private TextView loadFailTextView;
	private LinearLayout loadFailLayout;

	private LinearLayout selectSchoolLayout;

	private KindgartenListAndInfoParse mKinderParse;
	private SearchCityListParse mSearchParse;
	private KindergartenDao mKinderDao;
	/**
	 * Read when a page comes back from the database: true sends the rows to
	 * getKindergartenListInfo, and false merges them into the list and shows them.
	 */
	private boolean kindergartenListIsUpdate;
	private AreaModel mAreaModel;
	/**
	 * Set by onLoadMore. It is cleared only when a load-more page comes back empty while the list
	 * is visible, so the "no more schools" toast shows once.
	 */
	private boolean isLoadMore = false;
	// 是否从加入学校流程进入
	private boolean fromJoinSchool = false;
	// 加入学校的请求码
	private int REQUEST_JOIN_SCHOOL_CODE = 1001;
	/**
	 * A path prefix handed on to child screens with the school name and a slash appended, e.g.
	 * "A/" plus "B" gives "A/B/".
	 */
	private String combinationName;
	private LinearLayout mLinSearch;
	private ClearEditText mClearEditText;
	private TextView mSearchBtn;
	/**
	 * Saved when the search starts so the SEARCH_RESULT handler can pass the same keyword on.
	 */
	private String keyword;

	@Override
	public void initView() {
		MyUserUtil.setSearchKindergartenInfo(false);
		getLeftImg().setVisibility(View.INVISIBLE);
		getLeftTvLin(getString(R.string.next), 15.0F);

		mLinSearch = (LinearLayout) findViewById(R.id.hf_search_list_lin);
		mClearEditText = (ClearEditText) findViewById(R.id.hf_search_list_filter_edit);
		mSearchBtn = (TextView) findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(this);

		mKinderParse = KindgartenListAndInfoParse.getInstance(this);
		mSearchParse = SearchCityListParse.getInstance(this);
		mKinderDao = AppBaseDaoFactory.getKindergartenDao(this);
		// 加载中
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		// The screen starts in the loading state; the school container stays hidden until the
		// first database page or an event reveals it.
		loadingLayout.setVisibility(View.VISIBLE);
		selectSchoolLayout = (LinearLayout) findViewById(R.id.ll_select_school);
		selectSchoolLayout.setVisibility(View.GONE);
		loadingTextView = (TextView) findViewById(R.id.tv_loading);
		loadingTextView.setText("学校列表正在加载中,请稍后");

		// 无数据
		noDataLayout = (LinearLayout) findViewById(R.id.ll_no_data);

		// 加载失败
		loadFailLayout = (LinearLayout) findViewById(R.id.ll_load_fail);
		loadFailLayout.setVisibility(View.GONE);
		// Retry tap: when online, it shows loading again and re-requests the area list; when
		// offline, it keeps the fail view and shows the network-error toast.
		loadFailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetUtils.isNetworkAvailable(context)) {
					Log.e(TAG, "activity地区列表请求");
					loadFailLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					selectSchoolLayout.setVisibility(View.GONE);
					mKinderParse.getKindergartenListReq(mAreaModel);
				} else {
					loadFailLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					selectSchoolLayout.setVisibility(View.GONE);
					T.showShort(getApplicationContext(),
							getResString(R.string.hf_net_error_toast));
				}
			}
		});
		loadFailTextView = (TextView) findViewById(R.id.tv_load_fail);
		loadFailTextView.setText("出错了,点击重新加载");

		mListView = (MyListView) findViewById(R.id.login_school_select_listView);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 过滤
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Pull-to-refresh is off, and reaching the end of the list calls onLoadMore automatically.
		mListView.setCanRefresh(false);
		mListView.setCanLoadMore(true);
		mListView.setAutoLoadMore(true);
		mListView.setOnLoadListener(this);
	}

	@Override
	public int layoutResID() {
		return R.layout.school_select;
	}

	@Override
	public void initData() {
		// 监听
		EventCenter.addEventUpdateListener(Source.KINDERGARDENT_LIST_NO_DATA, this);
		EventCenter.addEventUpdateListener(Source.KINDERGARDENT_LIST_IS_UPDATE, this);
		EventCenter.addEventUpdateListener(Source.KINDERGARDENT_LIST_NO_UPDATE, this);
		EventCenter.addEventUpdateListener(Source.KINDERGARDENT_LIST_REFRESH, this);
		EventCenter.addEventUpdateListener(Source.NET_ERROR, this);
		EventCenter.addEventUpdateListener(Source.SEARCH_RESULT, this);
		Intent intent = getIntent();
		// 取得传递过来的对象
		mAreaModel = (AreaModel) intent.getSerializableExtra("areaModel");
		combinationName = intent.getStringExtra("combinationName");
		fromJoinSchool = intent.getBooleanExtra("fromJoinSchool", false);
		Log.e(TAG, mAreaModel.getAreaCode() + "名字" + mAreaModel.getAreaName());
		setTitleText(mAreaModel.getAreaName());// 标题为地区名
		mAdapter = new SchoolSelectAdapter(this);
		// The adapter gets the same list object that later pages are merged into.
		mAdapter.setList(mArrayList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// Listeners are registered above, so the events this request triggers reach update.
		mKinderParse.getKindergartenListReq(mAreaModel);
	}

	/**
	 * 根据输入框中的值切换搜索栏的显示
	 * 
	 * @param filterStr
	 *            传入参数，文本框中字符串
	 */
	private void filterData(String filterStr) {
		// Empty input shows the search bar; any text hides it.
		if (TextUtils.isEmpty(filterStr)) {
			mLinSearch.setVisibility(View.VISIBLE);
		} else {
			mLinSearch.setVisibility(View.GONE);
		}
	}

	/**
	 * 学校列表的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击某个学校时进入学校简介界面
		Intent intent = new Intent(context, LoginSchoolBriefActivity.class);

		// The click position is shifted by one, so position 1 maps to adapter item 0.
		KindergartenModel kindergartenModel = (KindergartenModel) mAdapter
				.getItem(position - 1);
		Log.e(TAG, "----" + kindergartenModel.getName());
		// Copies the area code onto the model so the next screen receives it with the school.
		kindergartenModel.setAreaCode(mAreaModel.getAreaCode());
		intent.putExtra("kinderModel", kindergartenModel);

		String schoolCombinationName = combinationName + kindergartenModel.getName() + "/";
		intent.putExtra("combinationName", schoolCombinationName);
		Log.e(TAG, TAG + ":" + kindergartenModel.getAreaCode());
		// In the join flow the child is started for a result so the chosen class can return
		// through onActivityResult.
		if (fromJoinSchool) {
			intent.putExtra("fromJoinSchool", fromJoinSchool);
			startActivityForResult(intent, REQUEST_JOIN_SCHOOL_CODE);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * Reads the area's whole list in the background and always replaces mArrayList, but refreshes
	 * the adapter only for a non-empty result. If the container is still hidden, it re-requests
	 * the list when online or shows the fail view.
	 */
	private void getDaoListView() {
		new AsyncTask<String, Integer, List<KindergartenModel>>() {

			@Override
			protected List<KindergartenModel> doInBackground(String... params) {
				return mKinderParse.getKinderList(mAreaModel.getAreaCode());
			}

			@Override
			protected void onPostExecute(List<KindergartenModel> result) {
				mArrayList = result;
				if (mArrayList != null && mArrayList.size() > 0) {
					Log.e(TAG, "" + mArrayList.size() + mAreaModel.getKinderMark());
					mAdapter.setList(mArrayList);
					mAdapter.notifyDataSetChanged();
				}
				if (selectSchoolLayout.getVisibility() != View.VISIBLE) {
					// 无网络处理
					if (NetUtils.isNetworkAvailable(context)) {
						Log.e(TAG, "activity地区列表请求");
						loadFailLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.VISIBLE);
						selectSchoolLayout.setVisibility(View.GONE);
						mKinderParse.getKindergartenListReq(mAreaModel);
					} else {
						loadFailLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						selectSchoolLayout.setVisibility(View.GONE);
						T.showShort(getApplicationContext(),
								getResString(R.string.hf_net_error_toast));
					}
				}
			}
		}.execute();
	}

	@Override
	public void update(Event event) {
		// Cases that change views post their work to the UI thread with runOnUiThread.
		switch (event.getId()) {
		// Reads the next ten rows with the flag true, so they go to getKindergartenListInfo and
		// are not shown directly.
		case Source.KINDERGARDENT_LIST_IS_UPDATE:
			kindergartenListIsUpdate = true;
			getKindergartenFromDao(mArrayList.size(), 10);
			break;
		// Reads the next ten rows with the flag false, so they are merged and displayed.
		case Source.KINDERGARDENT_LIST_NO_UPDATE:
			kindergartenListIsUpdate = false;
			getKindergartenFromDao(mArrayList.size(), 10);
			break;
		// Shows the container with the empty view in place of the list.
		case Source.KINDERGARDENT_LIST_NO_DATA:
			// 无数据
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					loadFailLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					selectSchoolLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
			});
			break;
		// Switches to the fail view only while still loading, so an error after the list has
		// appeared leaves it shown.
		case Source.NET_ERROR:
			// 网络异常
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (loadingLayout.getVisibility() == View.VISIBLE) {
						loadFailLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						selectSchoolLayout.setVisibility(View.GONE);
					}
				}
			});
			break;
		// Reveals the container, then reads and shows the next page; the read starts from inside
		// the UI runnable.
		case Source.KINDERGARDENT_LIST_REFRESH:
			Log.e(TAG, "单独的");
			String info = (String) event.getObject();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					loadFailLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.GONE);
					selectSchoolLayout.setVisibility(View.VISIBLE);
					kindergartenListIsUpdate = false;
					getKindergartenFromDao(mArrayList.size(), 10);
				}
			});
			break;
		case Source.SEARCH_RESULT:
			HfProtocol.SearchCityListRes searchRes = (HfProtocol.SearchCityListRes) event.getObject();

			// onClick sends context id 3 with its search, so results with any other id are ignored
			// here.
			if (searchRes.getContextId() != 3) {
				return;
			}
			// Only the first page decides between opening the result screen and showing the
			// no-match toast; later pages fall through.
			if (searchRes.getPage() == 1) { // 第一次请求才判断有无搜索结果
				if (searchRes.getItemsList().size() > 0) {
					Intent intent = new Intent(this, SearchResultActivity.class);
					intent.putExtra("SearchRes", searchRes);
					intent.putExtra("keyword", keyword);
					if (fromJoinSchool) {
						intent.putExtra("fromJoinSchool", fromJoinSchool);
						startActivityForResult(intent,
								REQUEST_JOIN_SCHOOL_CODE);
					} else {
						startActivity(intent);
					}
				} else {
					HFApplication.getInstance().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							T.showShort(SchoolSelectActivity.this,
									"未匹配到搜索结果，请您更换关键词后重新搜索");
						}
					});
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the same six sources registered in initData.
		EventCenter.removeListener(Source.KINDERGARDENT_LIST_NO_DATA, this);
		EventCenter.removeListener(Source.KINDERGARDENT_LIST_IS_UPDATE, this);
		EventCenter.removeListener(Source.KINDERGARDENT_LIST_NO_UPDATE, this);
		EventCenter.removeListener(Source.NET_ERROR, this);
		EventCenter.removeListener(Source.KINDERGARDENT_LIST_REFRESH, this);
		EventCenter.removeListener(Source.SEARCH_RESULT, this);
	}

	/**
	 * 加载学校列表并刷新UI
	 * 
	 * @param areaCode
	 *            地区编码
	 */
	private synchronized void refreshListView(final String areaCode) {
		// Loads the full list for areaCode in the background and replaces both the field and the
		// adapter's list with it.
		new AsyncTask<String, Integer, List<KindergartenModel>>() {

			@Override
			protected List<KindergartenModel> doInBackground(String... params) {
				return mKinderParse.getKinderList(areaCode);
			}

			@Override
			protected void onPostExecute(List<KindergartenModel> kinderList) {
				super.onPostExecute(kinderList);
				mArrayList = kinderList;
				mAdapter.setList(mArrayList);
				mAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	/**
	 * 从本地数据库获取幼儿园信息
	 * 
	 * @param startNumber
	 * @param count
	 */
	private synchronized void getKindergartenFromDao(final int startNumber,
			final int count) {
		// Reads count rows starting at startNumber for the current area. With 20 rows loaded,
		// getKindergartenFromDao(20, 10) asks for rows 20 to 29.
		new AsyncTask<String, Integer, List<KindergartenModel>>() {

			@Override
			protected List<KindergartenModel> doInBackground(String... params) {
				List<KindergartenModel> list = mKinderDao
						.getKindergartenList(startNumber, count,
								mAreaModel.getAreaCode());
				Log.e(TAG, "getKindergartenList---------------------"
						+ list.size() + ",startNumber===" + startNumber
						+ ",count===" + count + ",areaCode==="
						+ mAreaModel.getAreaCode());
				return list;
			}

			@Override
			protected void onPostExecute(final List<KindergartenModel> result) {
				super.onPostExecute(result);
				// A null result returns before anything else, including the onLoadMoreComplete
				// call below.
				if (result == null) {
					return;
				}
				if (result.size() > 0) {
					if (kindergartenListIsUpdate) {
						Log.e(TAG, "1111111111111");
						mKinderParse.getKindergartenListInfo(result);
					} else {
						// Merges the page into mArrayList by id before the adapter is refreshed.
						comparedWithUI(result);
						Log.e(TAG, "22222222222222");
						loadFailLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						selectSchoolLayout.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.VISIBLE);
						mAdapter.setList(mArrayList);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// An empty page still shows the container with the rows already loaded.
					loadFailLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					selectSchoolLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);
					mAdapter.setList(mArrayList);
					mAdapter.notifyDataSetChanged();
				}
				// Always ends the load-more footer. If the list is hidden, it shows loading when
				// online or the fail view otherwise; no new request is sent from here.
				HFApplication.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mListView.onLoadMoreComplete();
						if (mListView.getVisibility() == View.VISIBLE) {
							// Returns when the page had rows or the read was not a load-more.
							if (result.size() != 0 || !isLoadMore) {
								return;
							}
							isLoadMore = false;
							T.showShort(SchoolSelectActivity.this, "无更多学校");
						} else {
							if (NetUtils.isNetworkAvailable(context)) {
								Log.e(TAG, "activity地区列表请求");
								loadFailLayout.setVisibility(View.GONE);
								loadingLayout.setVisibility(View.VISIBLE);
								selectSchoolLayout.setVisibility(View.GONE);
							} else {
								loadFailLayout.setVisibility(View.VISIBLE);
								loadingLayout.setVisibility(View.GONE);
								selectSchoolLayout.setVisibility(View.GONE);
								T.showShort(getApplicationContext(),
										getResString(R.string.hf_net_error_toast));
							}
						}
					}
				});
			}
		}.execute();
	}

	/**
	 * For each row, searches mArrayList from the end for the same id and replaces that entry;
	 * otherwise appends the row if its name is not empty. For example, ids [1,2] merged with [2,3]
	 * give [1, new 2, 3]. A new id with an empty name is dropped, but a matching id replaces the
	 * entry even with an empty name.
	 */
	private void comparedWithUI(List<KindergartenModel> kinderList)
			throws NullPointerException {
		if (kinderList.size() > 0) {
			Iterator<KindergartenModel> iterator = kinderList.iterator();
			while (iterator.hasNext()) {
				KindergartenModel kinder = iterator.next();
				int hasId = kinder.getKindergartenId();
				boolean hasSame = false;
				// Because matched rows are replaced and new ones appended, a repeated id later in
				// the same page replaces the copy added earlier.
				for (int i = mArrayList.size() - 1; i >= 0; i--) {
					if (hasId == mArrayList.get(i).getKindergartenId()) {
						mArrayList.set(i, kinder);
						hasSame = true;
						break;
					}
				}
				if (!hasSame && !TextUtils.isEmpty(kinder.getName())) {
					mArrayList.add(kinder);
				}
			}
		}
	}

	/**
	 * Merges one model carried by an event: a matching id is updated field by field, and any other
	 * model is appended. The adapter refresh is posted to the UI thread.
	 */
	private synchronized void refreshListViewData(Event event) {
		KindergartenModel kinderModel = (KindergartenModel) event.getObject();
		boolean isExistence = false;
		for (KindergartenModel model : mArrayList) {
			if (model.getKindergartenId() == kinderModel.getKindergartenId()) {
				isExistence = true;
				setKinderModel(model, kinderModel);
				break;
			}
		}
		if (!isExistence)
			mArrayList.add(kinderModel);
		HFApplication.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.setList(mArrayList);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Copies only the fields whose has-flag is set on kinderModel; every other field of model
	 * keeps its value.
	 */
	private void setKinderModel(KindergartenModel model,
			KindergartenModel kinderModel) {
		if (kinderModel.isHasKindergartenId()) {
			model.setKindergartenId(kinderModel.getKindergartenId());
		}
		if (kinderModel.isHasName()) {
			model.setName(kinderModel.getName());
		}
		if (kinderModel.isHasPhone()) {
			model.setPhone(kinderModel.getPhone());
		}
		if (kinderModel.isHasAddress()) {
			model.setAdress(kinderModel.getAdress());
		}
		if (kinderModel.isHasLogoUrl()) {
			model.setLogoUri(kinderModel.getLogoUri());
		}
		if (kinderModel.isHasDetails()) {
			model.setDetails(kinderModel.getDetails());
		}
		if (kinderModel.isHasOthers()) {
			model.setOthers(kinderModel.getOthers());
		}
		if (kinderModel.isHasMark()) {
			model.setKindMark(kinderModel.getKinderMark());
		}
	}

	@Override
	public void onLoadMore() {
		// Marks this read as a load-more so an empty page triggers the "no more schools" toast.
		isLoadMore = true;
		// The offset is the current list size, so the page continues after the rows already shown.
		getKindergartenFromDao(mArrayList.size(), 10);
		// Set after the read is started; it is the value update's REFRESH and NO_UPDATE cases
		// overwrite with false.
		kindergartenListIsUpdate = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			// Trims the input. A non-empty keyword requests page 1 with 15 items per page under
			// context id 3, which update checks for; an empty one only shows a prompt toast.
			keyword = mClearEditText.getText().toString().trim();
			if (!TextUtils.isEmpty(keyword))
				mSearchParse.searchCityListReq(keyword, 1, 15, 3);
			else {
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						T.showShort(SchoolSelectActivity.this, "请输入您要搜索的关键字");
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on an OK result for the join request code; other results leave this screen
		// open.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_JOIN_SCHOOL_CODE) {
				// Copies the chosen class id (0 if absent) and name into this screen's own result,
				// then pops itself, so each screen in the chain returns the choice to its caller.
				int classId = data.getIntExtra("classId", 0);
				String name = data.getStringExtra("name");
				Intent intent = new Intent();
				intent.putExtra("classId", classId);
				intent.putExtra("name", name);
				setResult(RESULT_OK, intent);
				CommonActivityManager.getActivityManager().popActivity(this);
			}
		}
	}
}
