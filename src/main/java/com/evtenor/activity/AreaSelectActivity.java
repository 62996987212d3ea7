/*
 * Lets the user pick an area within the city passed in the launching intent, then opens school
 * selection for that area. Areas are first read from the local area DAO on an AsyncTask and sorted
 * with the pinyin comparator. If the list layout is not shown yet, a network request for the
 * city's areas is sent, and the screen waits in a loading state until update receives an
 * AREA_LIST_REFRESH or NET_ERROR event through EventCenter. The list header shows the last chosen
 * area, remembered by its code in shared preferences. Typing filters the loaded list locally; the
 * search button sends a keyword search whose first page opens a results screen.
 */
package com.evtenor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.AreaAdapter;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.AreaDao;
import com.evtenor.dao.model.AreaModel;
import com.evtenor.dao.model.CityModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.AreaSelectParse;
import com.evtenor.event.parse.SearchCityListParse;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.NetUtils;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtilsPublic;
import com.evtenor.view.sortlistview.CharacterParser;
import com.evtenor.view.sortlistview.ClearEditText;
import com.evtenor.view.sortlistview.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AreaSelectActivity extends HFBaseActivity implements
		EventUpdateListener, SharedPrefConstant, View.OnClickListener {
	private static final String TAG = "AreaSelectActivity";
	private Context context = this;
	private ListView areaListView;
	private AreaAdapter adapter;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private ClearEditText mClearEditText;
	private LinearLayout loadingLayout;
	private TextView loadingTextView;
	private LinearLayout selectAreaLayout;
	private LinearLayout loadFailLayout;
	private TextView loadFailTextView;
	private TextView mFirstAreaName;
	private TextView mTvRemind;
	/**
	 * Area whose code matches the stored last choice; it drives the header row and is opened
	 * directly when the header is tapped.
	 */
	private AreaModel mHeadAreaModel;

	private View mHeadView;
	private LinearLayout mLinSearch;
	private AreaDao mAreaDao;
	private TextView mSearchBtn;
	private SearchCityListParse mSearchParse;
	private String keyword;//搜索关键字

	/**
	 * Path prefix received from the caller; startIntent appends the chosen area name and a slash
	 * before passing it on.
	 */
	private String combinationName;// 拼接的区域名
	private boolean fromJoinSchool = false;// 是否由加入学校引导想修改学校添加过来的



	@Override
	public void initView() {
		mAreaDao = AppBaseDaoFactory.getAreaDao(this);
		getLeftImg().setVisibility(View.INVISIBLE);
		getLeftTvLin(getString(R.string.next), 15);
		setTitleText(getResString(R.string.login_area_title));
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		// The screen starts in the loading state; the code below always makes exactly one of the
		// loading, list and failure layouts visible at a time.
		loadingLayout.setVisibility(View.VISIBLE);
		selectAreaLayout = (LinearLayout) findViewById(R.id.ll_select_area);
		selectAreaLayout.setVisibility(View.GONE);
		loadingTextView = (TextView) findViewById(R.id.tv_loading);
		loadingTextView.setText("区域列表正在加载中,请稍后");

		loadFailLayout = (LinearLayout) findViewById(R.id.ll_load_fail);
		loadFailLayout.setVisibility(View.GONE);
		loadFailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// A retry only resends the request and shows loading; the layouts change again
				// only when update receives an AREA_LIST_REFRESH or NET_ERROR event, or on another
				// tap.
				if (NetUtils.isNetworkAvailable(context)) {
					loadFailLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					selectAreaLayout.setVisibility(View.GONE);
					AreaSelectParse.getInstance(HFApplication.getContext())
							.getAreaListReq(cityModel.getCityCode());
				} else {
					loadFailLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					selectAreaLayout.setVisibility(View.GONE);
					T.showShort(getApplicationContext(),
							getResString(R.string.hf_net_error_toast));
				}
			}
		});
		loadFailTextView = (TextView) findViewById(R.id.tv_load_fail);
		loadFailTextView.setText("出错了,点击重新加载");

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		mLinSearch = (LinearLayout) findViewById(R.id.hf_search_list_lin);
		areaListView = (ListView) findViewById(R.id.country_lvcountry);
		mHeadView = LayoutInflater.from(this).inflate(
				R.layout.login_area_select_item_head, null);
		// The header becomes row 0, so list positions are one ahead of adapter indexes.
		areaListView.addHeaderView(mHeadView);
		mFirstAreaName = (TextView) mHeadView
				.findViewById(R.id.area_select_last_name);
		mTvRemind = (TextView) mHeadView
				.findViewById(R.id.area_select_reminder_tv);
		areaListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
											View view, int position, long l) {
						// Row 0 is the header: it opens the remembered area without saving it
						// again, and does nothing when no area matched the stored code.
						if (position == 0) {
							if (mHeadAreaModel != null) {
								startIntent(mHeadAreaModel);
							}
							return;
						}
						// Converts the list position to an adapter index; with one header, tapping
						// position 3 reads adapter item 2.
						position -= areaListView.getHeaderViewsCount();
						AreaModel model = (AreaModel) adapter.getItem(position);
						saveLastArea(model);
						startIntent(model);
					}
				});

		// The adapter starts on the empty areaList field; the DAO read callbacks later hand it the
		// loaded list.
		adapter = new AreaAdapter(this, areaList);
		areaListView.setAdapter(adapter);
		mSearchBtn = (TextView) findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(this);
		mClearEditText = (ClearEditText) findViewById(R.id.hf_search_list_filter_edit);
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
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
	}

	@Override
	public int layoutResID() {
		return R.layout.login_area_select;
	}

	/**
	 * Read from the intent extra; when it is null, refreshDaoAndReqListView shows the failure
	 * state instead of sending a request.
	 */
	private CityModel cityModel;

	@Override
	public void initData() {
		mSearchParse = SearchCityListParse.getInstance(this);
		// All three listeners are registered before refreshDaoAndReqListView can send a request,
		// and each is removed again in onDestroy.
		EventCenter.addEventUpdateListener(Source.SEARCH_RESULT, this);

		EventCenter.addEventUpdateListener(Source.NET_ERROR, this);
		EventCenter.addEventUpdateListener(Source.AREA_LIST_REFRESH, this);
		Intent it = getIntent();
		cityModel = (CityModel) it.getSerializableExtra("CityModel");
		combinationName = it.getStringExtra("combinationName");
		fromJoinSchool = it.getBooleanExtra("fromJoinSchool", false);

		refreshDaoAndReqListView();
	}

	/**
	 * Reads the cached areas off the main thread, shows them sorted, then decides whether to fetch
	 * fresh data from the network.
	 */
	private synchronized void refreshDaoAndReqListView() {
		new AsyncTask<String, Integer, List<AreaModel>>() {

			@Override
			protected List<AreaModel> doInBackground(String... params) {
				return mAreaDao.getAreaList();
			}

			@Override
			protected void onPostExecute(List<AreaModel> result) {
				super.onPostExecute(result);
				// A null read leaves the list and layouts untouched, so no request is sent either;
				// an empty list is still applied and still leads to the request.
				if (result == null) {
					return;
				}
				areaList = result;
				updateHeadModel(areaList);
				// 根据a-z进行排序源数据
				Collections.sort(areaList, pinyinComparator);
				adapter.setList(areaList);
				// Setting the adapter again makes the list view rebind to the replaced list.
				areaListView.setAdapter(adapter);

				// The list layout is only made visible by an AREA_LIST_REFRESH event, so this
				// check sends the request on the first load and skips it once a refresh has
				// already been shown.
				if (selectAreaLayout.getVisibility() != View.VISIBLE) {
					// 区域列表尚未显示时,请求最新数据
					if (cityModel != null && NetUtils.isNetworkAvailable(context)) {
						loadFailLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.VISIBLE);
						selectAreaLayout.setVisibility(View.GONE);
						AreaSelectParse.getInstance(HFApplication.getContext())
								.getAreaListReq(cityModel.getCityCode());
					} else {
						loadFailLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						selectAreaLayout.setVisibility(View.GONE);
						T.showShort(getApplicationContext(),
								getResString(R.string.hf_net_error_toast));
					}
				}
			}
		}.execute();
	}

	/**
	 * Same cached read as refreshDaoAndReqListView, but it never sends a network request or
	 * changes the layouts.
	 */
	private synchronized void refreshDaoListView() {
		new AsyncTask<String, Integer, List<AreaModel>>() {

			@Override
			protected List<AreaModel> doInBackground(String... params) {
				return mAreaDao.getAreaList();
			}

			@Override
			protected void onPostExecute(List<AreaModel> result) {
				super.onPostExecute(result);
				// Unlike the first load, an empty read is ignored here too, so a blank DAO result
				// does not wipe the rows already shown.
				if (result == null || result.size() == 0) {
					return;
				}
				areaList = result;
				updateHeadModel(areaList);
				// 根据a-z进行排序源数据
				Collections.sort(areaList, pinyinComparator);
				adapter.setList(areaList);
				areaListView.setAdapter(adapter);
			}
		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks the header so an area saved by a list tap appears there after returning from
		// the school screen.
		updateHeadModel(areaList);
	}

	/**
	 * Full area list; filterData hands this same instance to the adapter for an empty query, so
	 * its sort reorders this list in place.
	 */
	private List<AreaModel> areaList = new ArrayList<>();

	/**
	 * 获取上次选择的区域
	 *
	 * @param list
	 */
	private void getHeadModel(List<AreaModel> list) {
		if (list == null) {
			return;
		}
		// Picks the first area whose code equals the stored areaLastCode; when none matches,
		// mHeadAreaModel keeps its previous value.
		String areaLast = (String) SpUtilsPublic.get(this, "areaLastCode", "");
		for (AreaModel a : list) {
			if (a.getAreaCode().equals(areaLast)) {
				mHeadAreaModel = a;
				break;
			}
		}
	}

	/**
	 * Shows the header name and reminder when a last area is known, and hides both otherwise.
	 */
	private void updateHeadModel(List<AreaModel> list) {
		getHeadModel(list);
		if (mHeadAreaModel != null) {
			showFirstView();
		} else {
			hideFirstView();
		}
	}

	private void showFirstView() {
		mFirstAreaName.setVisibility(View.VISIBLE);
		mFirstAreaName.setText(mHeadAreaModel.getAreaName());
		mTvRemind.setVisibility(View.VISIBLE);
	}

	private void hideFirstView() {
		mFirstAreaName.setVisibility(View.GONE);
		mTvRemind.setVisibility(View.GONE);
	}

	/**
	 * 记录上次选择的区域
	 *
	 * @param model
	 */
	private void saveLastArea(AreaModel model) {
		SpUtilsPublic.put(this, "areaLastCode", model.getAreaCode());
	}

	private void startIntent(AreaModel model) {
		Intent it = new Intent(context, SchoolSelectActivity.class);
		// Extends the caller's path; for example, prefix "A/" and area "B" give "A/B/" for the
		// school screen.
		String name = combinationName + model.getAreaName() + "/";
		it.putExtra("areaModel", model);
		it.putExtra("combinationName", name);
		// In the join-school flow the school screen is started for a result, so onActivityResult
		// can relay the chosen class back; otherwise it is started plainly and nothing returns
		// here.
		if (fromJoinSchool) {
			it.putExtra("fromJoinSchool", fromJoinSchool);
			startActivityForResult(it, REQUEST_JOIN_SCHOOL_CODE);
		} else {
			context.startActivity(it);
		}

	}

	private List<AreaModel> filledData(List<HfProtocol.GetAreaListRes.AreaItem> list) {
		List<AreaModel> mSortList = new ArrayList<AreaModel>();

		for (int i = 0; i < list.size(); i++) {
			AreaModel sortModel = new AreaModel();
			HfProtocol.GetAreaListRes.AreaItem areaItem = list.get(i);
			sortModel.setAreaName(areaItem.getAreaName());
			sortModel.setAreaCode(areaItem.getAreaCode());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(areaItem.getAreaName());
			// The sort letter comes from the first character of the converted name: a result
			// starting with "b" gives "B", while one starting with a digit or symbol falls to "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 *
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<AreaModel> filterAreaList = new ArrayList<AreaModel>();

		// An empty query restores the full list, the search bar and the header; a non-empty query
		// hides both and keeps areas whose name contains the text or whose converted spelling
		// starts with it.
		if (TextUtils.isEmpty(filterStr)) {
			if (mHeadAreaModel != null) {
				showFirstView();
			} else {
				hideFirstView();
			}
			mLinSearch.setVisibility(View.VISIBLE);
			filterAreaList = areaList;
		} else {
			mLinSearch.setVisibility(View.GONE);
			hideFirstView();
			filterAreaList.clear();
			for (AreaModel areaModel : areaList) {
				String name = areaModel.getAreaName();
				// Both tests are case-sensitive: the substring test runs on the raw name and the
				// prefix test on the getSelling output.
				if (name.indexOf(filterStr) != -1
						|| characterParser.getSelling(name).startsWith(
						filterStr)) {
					filterAreaList.add(areaModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterAreaList, pinyinComparator);
		adapter.setList(filterAreaList);
	}

	@Override
	public void update(Event event) {
		// View changes are posted with runOnUiThread so they run on the main thread whatever
		// thread delivered the event.
		switch (event.getId()) {
			case Source.AREA_LIST_REFRESH:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadFailLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						selectAreaLayout.setVisibility(View.VISIBLE);
						updateHeadModel(areaList);
					}
				});
				// Re-reads the DAO after the layout switch, so the header is checked once against
				// the current list and again when the new read completes.
				refreshDaoListView();
				break;
			case Source.NET_ERROR:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Only a pending load turns into the failure state; an error while the
						// list is already shown leaves the list visible.
						if (loadingLayout.getVisibility() == View.VISIBLE) {
							loadFailLayout.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							selectAreaLayout.setVisibility(View.GONE);
						}
					}
				});

				break;
			case Source.SEARCH_RESULT:
				HfProtocol.SearchCityListRes res = (HfProtocol.SearchCityListRes) event.getObject();
				// Only replies tagged with context id 2, the value onClick sends, are handled, and
				// only their first page opens a screen.
				if (res.getContextId() != 2) {
					return;
				}
				if (res.getPage() == 1) {
					if (res.getItemsList().size() > 0) {//判断搜索是否有结果
						Intent it = new Intent(this, SearchResultActivity.class);
						it.putExtra("SearchRes", res);
						it.putExtra("keyword", keyword);
						if (fromJoinSchool) {
							it.putExtra("fromJoinSchool", fromJoinSchool);
							startActivityForResult(it, REQUEST_JOIN_SCHOOL_CODE);
						} else {
							startActivity(it);
						}
					} else {
						HFApplication.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								T.showShort(AreaSelectActivity.this, "未匹配到搜索结果，请您更换关键词后重新搜索");
							}
						});
					}

				}
				break;
		}

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.search_btn) {
			// The trimmed text is kept in keyword so update can pass it to the results screen
			// together with the response.
			keyword = mClearEditText.getText().toString().trim();
			if (!TextUtils.isEmpty(keyword)) {
				mSearchParse.searchCityListReq(keyword, 1, 15, 2);//page页码，pagesize 数量 contextId 上下文id
			} else {
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						T.showShort(AreaSelectActivity.this, "请输入您要搜索的关键字");
					}
				});
			}
		}
	}

	/**
	 * Request code shared by both startActivityForResult calls; onActivityResult acts only on this
	 * code.
	 */
	private int REQUEST_JOIN_SCHOOL_CODE = 1001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Relays classId (0 when absent) and name from the school flow to this screen's caller,
		// then closes this screen through the activity manager.
		if (resultCode == RESULT_OK && requestCode == REQUEST_JOIN_SCHOOL_CODE) {
			int classId = data.getIntExtra("classId", 0);
			String name = data.getStringExtra("name");
			Intent it = new Intent();
			it.putExtra("classId", classId);
			it.putExtra("name", name);
			setResult(RESULT_OK, it);
			CommonActivityManager.getActivityManager().popActivity(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters all three listeners so no later event reaches the destroyed screen.
		areaList.clear();
		EventCenter.removeListener(Source.SEARCH_RESULT,
				this);
		EventCenter.removeListener(Source.NET_ERROR, this);
		EventCenter.removeListener(Source.AREA_LIST_REFRESH, this);
	}
}
