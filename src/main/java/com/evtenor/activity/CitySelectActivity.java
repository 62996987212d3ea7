/*
 * Shows a pickable list of cities and hands the chosen city on to the area picker. The list is
 * first read from the local city DAO on a background task, sorted with the pinyin comparator and
 * shown with a header row for the last chosen city, whose code is kept in shared preferences under
 * "cityLastCode". A network city-list request is sent at start; the CITY_LIST_REFRESH event
 * reloads the DAO, and NET_ERROR turns the loading view into the retry view. Typing filters the
 * list locally, while the search button sends a server search whose page-1 results open
 * SearchResultActivity. The event listeners are registered in initData and removed in onDestroy.
 */
package com.evtenor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.CityAdapter;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.CityDao;
import com.evtenor.dao.model.CityModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.CitySelectParse;
import com.evtenor.event.parse.SearchCityListParse;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.NetUtils;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.utils.sp.SpUtilsPublic;
import com.evtenor.view.sortlistview.CharacterParser;
import com.evtenor.view.sortlistview.CityPinyinComparator;
import com.evtenor.view.sortlistview.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("NewApi")
public class CitySelectActivity extends HFBaseActivity implements EventUpdateListener,SharedPrefConstant,OnClickListener{

	private final static String TAG = CitySelectActivity.class.getSimpleName();
	private Context context = this;
	private LinearLayout loadingLayout;
	private LinearLayout selectCityLayout;
	private LinearLayout loadFailLayout; //错误
	private TextView loadingTextView;
	private TextView loadFailTextView;

	private ListView cityListView;
	private ClearEditText mClearEditText;

	private CharacterParser characterParser;
	private List<CityModel> cityList = new ArrayList<CityModel>();
	private CityPinyinComparator pinyinComparator;

	private CityAdapter adapter;
	private CityDao mCityDao;
	private LinearLayout mLinSearch;
	private View mHeadView;
	/*第一项*/
	private TextView mFirstCityName;
	/*每次定位到上一次的地址，用户进入到选取界面，需要将上一次城市和地址位置放在第一位，而第一位是Header,显示和隐藏第一项*/
	private TextView mTvRemind;
	/**
	 * City whose code equals the saved "cityLastCode"; while non-null, the header shows its name
	 * and a header click opens it. getHeadModel assigns it only on a match, so with no match it
	 * keeps its earlier value.
	 */
	private CityModel mHeadCityModel;

	private TextView mSearchBtn;
	/**
	 * Trimmed search text taken when the search button was pressed, later passed to
	 * SearchResultActivity with the results.
	 */
	private String keyword;
	private SearchCityListParse mSearchParse;
	/**
	 * Read from the launching intent; when true, child screens are started for a result and the
	 * flag is passed on to them.
	 */
	private boolean fromJoinSchool = false;
	/**
	 * Request code that onActivityResult matches before forwarding a child's result to this
	 * screen's caller.
	 */
	private int REQUEST_JOIN_SCHOOL_CODE = 1001;

	@Override
	public void initView() {
		mCityDao = AppBaseDaoFactory.getCityDao(this);
		getLeftImg().setVisibility(View.INVISIBLE);
		getLeftTvLin(getString(R.string.class_social_item_dismiss), 17);
		setTitleText(getResString(R.string.login_select_city_title));

		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		// Exactly one of the loading, failure and list layouts is meant to be visible; the screen
		// starts in the loading state.
		loadingLayout.setVisibility(View.VISIBLE);
		selectCityLayout = (LinearLayout) findViewById(R.id.ll_select_city);
		selectCityLayout.setVisibility(View.GONE);

		loadingTextView = (TextView) findViewById(R.id.tv_loading);
		loadingTextView.setText("城市列表正在加载中,请稍后");

		loadFailLayout = (LinearLayout)findViewById(R.id.ll_load_fail);
		loadFailLayout.setVisibility(View.GONE);
		// Retry: with a network, go back to loading and request the list again; without one, stay
		// on the failure view and toast.
		loadFailLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(NetUtils.isNetworkAvailable(context)){
					Log.e(TAG, "activity地区列表请求");
					loadFailLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					selectCityLayout.setVisibility(View.GONE);

					CitySelectParse.getInstance(HFApplication.getContext()).getCityListReq();
				}else{
					loadFailLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					selectCityLayout.setVisibility(View.GONE);
					T.showShort(getApplicationContext(),getResString(R.string.hf_net_error_toast));
				}
			}
		});
		loadFailTextView = (TextView) findViewById(R.id.tv_load_fail);
		loadFailTextView.setText("出错了,点击重新加载");

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new CityPinyinComparator();

		mLinSearch = (LinearLayout) findViewById(R.id.hf_search_list_lin);
		cityListView = (ListView) findViewById(R.id.city_lvcity);
		mHeadView = LayoutInflater.from(this).inflate(R.layout.login_city_select_item_head, null);

		// The header is added before setAdapter, which older Android versions require for header
		// views.
		cityListView.addHeaderView(mHeadView);

		mFirstCityName = (TextView) mHeadView.findViewById(R.id.city_select_last_name);
		mTvRemind = (TextView) mHeadView.findViewById(R.id.city_select_reminder_tv);

		cityListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//headview 第一项点击直接跳转地区选择界面
				if(position == 0){
					if(mHeadCityModel != null){
						startIntent(mHeadCityModel);
					}
					return;
				}

				// List positions count the header, so with one header a tap at position 3 maps to
				// adapter item 2.
				int count = cityListView.getHeaderViewsCount();
				position = position - count;
				CityModel cityModel = (CityModel)adapter.getItem(position);

				// Saving the code makes this city the header row the next time the list is shown,
				// including on return through onResume.
				saveLastCity(cityModel);
				startIntent(cityModel);
			}
		});

		adapter = new CityAdapter(this, cityList);
		cityListView.setAdapter(adapter);


		mSearchBtn = (TextView)findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(this);

		mClearEditText = (ClearEditText) findViewById(R.id.hf_search_list_filter_edit);

		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				filterData(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});

	}

	@Override
	public void initData() {
		mSearchParse = SearchCityListParse.getInstance(this);
		EventCenter.addEventUpdateListener(Source.SEARCH_RESULT, this);
		EventCenter.addEventUpdateListener(Source.NET_ERROR, this);
		EventCenter.addEventUpdateListener(Source.CITY_LIST_REFRESH, this);

		fromJoinSchool = getIntent().getBooleanExtra("fromJoinSchool", false);

		// Shows the cached list at once; the fresh list from the request below arrives later
		// through the CITY_LIST_REFRESH event.
		refreshDaoAndReqListView();
		CitySelectParse.getInstance(HFApplication.getContext()).getCityListReq();
	}

	/**
	 * Reads the DAO off the main thread and updates the views in onPostExecute on the main thread.
	 * An empty result keeps the list hidden and falls into the network check below.
	 */
	private synchronized void refreshDaoAndReqListView() {
		new AsyncTask<String, Integer, List<CityModel>>() {

			@Override
			protected List<CityModel> doInBackground(String... params) {
				return mCityDao.getCityList();
			}

			@Override
			protected void onPostExecute(List<CityModel> result) {
				super.onPostExecute(result);
				// A null result leaves the layouts in whatever state they are in.
				if(result == null){
					return;
				}

				cityList = result;

				// The header is resolved before sorting; the sort then reorders the DAO's list in
				// place.
				updateHeadModel(cityList);

				Collections.sort(cityList, pinyinComparator);
				adapter.setList(cityList);
				cityListView.setAdapter(adapter);

				if(cityList.size() != 0){
					loadFailLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					selectCityLayout.setVisibility(View.VISIBLE);
				}

				// Only reached with an empty list: either send another request and show loading,
				// or show the failure view when offline.
				if(selectCityLayout.getVisibility()!=View.VISIBLE){
					if(NetUtils.isNetworkAvailable(context)){
						Log.e(TAG, "activity地区列表请求");
						loadFailLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.VISIBLE);
						selectCityLayout.setVisibility(View.GONE);
						CitySelectParse.getInstance(HFApplication.getContext()).getCityListReq();
					}else{
						loadFailLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						selectCityLayout.setVisibility(View.GONE);
						T.showShort(getApplicationContext(),getResString(R.string.hf_net_error_toast));
					}
				}

			}
		}.execute();
	}

	/**
	 * Same DAO reload as refreshDaoAndReqListView, but an empty or null result is ignored so the
	 * current list stays, and no layout visibility is changed here.
	 */
	private synchronized void refreshDaoListView() {
		new AsyncTask<String, Integer, List<CityModel>>() {

			@Override
			protected List<CityModel> doInBackground(String... params) {
				return mCityDao.getCityList();
			}

			@Override
			protected void onPostExecute(List<CityModel> result) {
				super.onPostExecute(result);
				if(result == null || result.size() == 0){
					return;
				}
				cityList = result;

				updateHeadModel(cityList);

				Collections.sort(cityList, pinyinComparator);
				adapter.setList(cityList);
				cityListView.setAdapter(adapter);
			}
		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A city picked before leaving was saved to preferences, so on return the header shows it.
		updateHeadModel(cityList);
	}

	/**
	 * Linear search by city code; when nothing was saved, the stored default "" is compared
	 * instead.
	 */
	private void getHeadModel(List<CityModel> cityList){

		if(cityList == null){
			return;
		}

		String lastCityCode = (String) SpUtilsPublic.get(this, "cityLastCode", "");

		for(CityModel model : cityList){
			if(model.getCityCode().equals(lastCityCode)){
				mHeadCityModel = model;
				return;
			}
		}
	}

	private void updateHeadModel(List<CityModel> cityList){
		getHeadModel(cityList);
		if(mHeadCityModel != null){
			showFirstView();
		}else{
			hideFirstView();
		}
	}
	private void showFirstView(){
		mFirstCityName.setVisibility(View.VISIBLE);
		mFirstCityName.setText(mHeadCityModel.getCityName());
		mTvRemind.setVisibility(View.VISIBLE);
	}

	private void hideFirstView(){
		mFirstCityName.setVisibility(View.GONE);
		mTvRemind.setVisibility(View.GONE);
	}

	private void saveLastCity(CityModel model){
		SpUtilsPublic.put(CitySelectActivity.this, "cityLastCode", model.getCityCode());
	}

	/**
	 * combinationName is the city name followed by "/", for example "Foo" becomes "Foo/".
	 */
	private void startIntent(CityModel model){
		Intent intent = new Intent(context, AreaSelectActivity.class);

		String cityName = model.getCityName();
		String combinationName = cityName + "/";
		intent.putExtra("CityModel", model);
		intent.putExtra("combinationName",combinationName);
		if(fromJoinSchool){
			intent.putExtra("fromJoinSchool", fromJoinSchool);
			startActivityForResult(intent, REQUEST_JOIN_SCHOOL_CODE);
		}else{
			context.startActivity(intent);
		}
	}

	/**
	 * Converts protocol city items to models, using the upper-cased first pinyin letter as the
	 * sort letter. For example, pinyin "beijing" gives "B", and a first character outside A to Z
	 * gives "#".
	 */
	private List<CityModel> filledData(List<HfProtocol.GetCityListRes.CityItem> list){
		List<CityModel> cityModels = new ArrayList<CityModel>();
		for(int i=0; i<list.size(); i++){
			CityModel model = new CityModel();
			HfProtocol.GetCityListRes.CityItem item = list.get(i);
			model.setCityName(item.getCityName());
			model.setCityCode(item.getCityCode());

			String pinyin = characterParser.getSelling(item.getCityName());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				model.setSortLetters(sortString.toUpperCase());
			} else {
				model.setSortLetters("#");
			}
			cityModels.add(model);
		}
		return cityModels;
	}

	/**
	 * An empty filter restores the search bar, the header state and the full list. Any other text
	 * hides both and keeps cities whose name contains the text or whose pinyin starts with it.
	 */
	private void filterData(String filterStr){
		List<CityModel> filterDateList = new ArrayList<CityModel>();
		if(TextUtils.isEmpty(filterStr)){
			if(mHeadCityModel != null){
				showFirstView();
			}else{
				hideFirstView();
			}
			mLinSearch.setVisibility(View.VISIBLE);
			// This is the same list object as cityList, so the sort below reorders cityList
			// itself.
			filterDateList = cityList;
		}else{
			mLinSearch.setVisibility(View.GONE);
			hideFirstView();
			filterDateList.clear();
			for(CityModel model : cityList){
				String name = model.getCityName();
				if(name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)){
					filterDateList.add(model);
				}
			}
		}

		Collections.sort(filterDateList, pinyinComparator);
		adapter.setList(filterDateList);
	}

	@Override
	public void onClick(View v) {


		switch (v.getId()) {
		case R.id.search_btn:
			keyword=mClearEditText.getText().toString().trim();

			if(!TextUtils.isEmpty(keyword)){
				mSearchParse.searchCityListReq(keyword, 1, 15, 1);
			}else{
				// An empty or whitespace-only keyword sends no request and only shows a toast.
				HFApplication.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						T.showShort(CitySelectActivity.this, "请输入您要搜索的关键字");
					}
				});
				return;
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {

		case Source.SEARCH_RESULT:
			HfProtocol.SearchCityListRes res=(HfProtocol.SearchCityListRes) event.getObject();

			//只处理本页面发起的搜索
			if(res.getContextId() != 1){
				return;
			}

			// Only the first page is handled: non-empty items open SearchResultActivity with the
			// whole response, and empty ones show a no-match toast.
			if(res.getPage() == 1){
				if(res.getItemsList().size()>0){
					Intent intent=new Intent(this,SearchResultActivity.class);
					intent.putExtra("SearchRes", res);
					intent.putExtra("keyword",keyword);
					if(fromJoinSchool){
						intent.putExtra("fromJoinSchool", fromJoinSchool);
						startActivityForResult(intent, REQUEST_JOIN_SCHOOL_CODE);
					}else{
						startActivity(intent);
					}

				}else{
					HFApplication.getInstance().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							T.showShort(CitySelectActivity.this, "未匹配到搜索结果，请您更换关键词后重新搜索");
						}
					});

					return;
				}
			}
			break;

		case Source.NET_ERROR:
			// The failure view replaces only a visible loading view, so an error arriving while
			// the list is shown leaves the list in place.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(loadingLayout.getVisibility() == View.VISIBLE){
						loadFailLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						selectCityLayout.setVisibility(View.GONE);
					}
				}
			});

			break;
		case Source.CITY_LIST_REFRESH:
			// The list is shown straight away with the current data, then refreshDaoListView swaps
			// in the newly stored cities when its task finishes.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadFailLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					selectCityLayout.setVisibility(View.VISIBLE);
					updateHeadModel(cityList);
				}
			});
			refreshDaoListView();
			break;

		default:
			break;
		}

	}


	@Override
	public int layoutResID() {
		return R.layout.login_city_select;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the child's classId (0 if absent) and name back to this screen's caller, then
		// closes this screen.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_JOIN_SCHOOL_CODE) {
			int classId = data.getIntExtra("classId", 0);
			String name = data.getStringExtra("name");
			Intent intent = new Intent();
			intent.putExtra("classId", classId);
			intent.putExtra("name", name);
			setResult(Activity.RESULT_OK, intent);
			CommonActivityManager.getActivityManager().popActivity(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the three sources added in initData so events stop reaching this finished
		// activity.
		super.onDestroy();
		EventCenter.removeListener(Source.SEARCH_RESULT, this);
		EventCenter.removeListener(Source.NET_ERROR, this);
		EventCenter.removeListener(Source.CITY_LIST_REFRESH, this);
	}
}
