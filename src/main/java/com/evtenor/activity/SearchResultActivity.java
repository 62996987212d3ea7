/*
 * Lists search matches that are either cities or areas, identified by a code, or kindergartens,
 * identified by a kid. The first page comes from a SearchCityListRes in the launching Intent, and
 * later pages are fetched on scroll with context id 4. update handles three events: it appends
 * later pages to mList, stops the spinner on a network error, and opens LoginSchoolBriefActivity
 * when kindergarten info arrives. Tapping a kindergarten row only requests its info. Tapping a
 * city or area row opens AreaSelectActivity or SchoolSelectActivity, chosen by the length of the
 * code. With fromJoinSchool set, these screens are started for a result, and a successful result
 * is passed on to this activity's caller.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.SearchResultAdapter;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.AreaDao;
import com.evtenor.dao.CityDao;
import com.evtenor.dao.model.AreaModel;
import com.evtenor.dao.model.CityModel;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.dao.model.MatchModel;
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
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends HFBaseActivity implements
		MyListView.OnLoadMoreListener, EventUpdateListener, AdapterView.OnItemClickListener {

	private Intent intent;
	private MyListView mListView;
	private List<MatchModel> mList = new ArrayList<MatchModel>();
	private SearchResultAdapter mAdapter;
	private SearchCityListParse mSearchParse;
	private String keyword;
	private HfProtocol.SearchCityListRes mRes;
	private KindgartenListAndInfoParse mKinderParse;
	/**
	 * The match path of the last tapped row plus "/", set in onItemClick. It is read again when
	 * the SEARCH_KINDERGARTEN_INFO reply arrives, so it reflects the most recent tap.
	 */
	private String combinationName;
	private CityDao mCityDao;
	private AreaDao mAreaDao;
	/**
	 * Read from the Intent. When true, the next screen receives the same flag and is started with
	 * REQUEST_JOIN_SCHOOL_CODE.
	 */
	private boolean fromJoinSchool = false;
	/**
	 * The request code that onActivityResult matches before forwarding a result.
	 */
	private int REQUEST_JOIN_SCHOOL_CODE = 1001;

	@Override
	public int layoutResID() {
		return R.layout.search_result;
	}

	@Override
	public void initView() {

		getLeftImg().setVisibility(View.INVISIBLE);
		getLeftTvLin(getString(R.string.next), 15.0f);
		mListView = (MyListView) findViewById(R.id.search_list);
		mListView.setOnItemClickListener(this);
		mListView.setCanRefresh(false);
		mListView.setCanLoadMore(true);
		mListView.setAutoLoadMore(true);
		mListView.setOnLoadListener(this);
	}

	@Override
	public void initData() {
		mSearchParse = SearchCityListParse.getInstance(this);
		mKinderParse = KindgartenListAndInfoParse
				.getInstance(this);
		mCityDao = AppBaseDaoFactory.getCityDao(this);
		mAreaDao = AppBaseDaoFactory.getAreaDao(this);
		EventCenter.addEventUpdateListener(
				Source.NET_ERROR, this);
		EventCenter.addEventUpdateListener(
				Source.SEARCH_RESULT, this);
		EventCenter.addEventUpdateListener(
				Source.SEARCH_KINDERGARTEN_INFO, this);

		MyUserUtil.setSearchKindergartenInfo(false);
		fromJoinSchool = getIntent().getBooleanExtra("fromJoinSchool", false);
		keyword = (String) this.getIntent().getSerializableExtra("keyword");
		this.setTitleText(keyword);
		// Read without a null check, like "keyword". Empty strings and a zero kid are left unset
		// on each MatchModel.
		mRes = (HfProtocol.SearchCityListRes) getIntent().getSerializableExtra("SearchRes");
		for (int i = 0; i < mRes.getItemsList().size(); i++) {
			MatchModel model = new MatchModel();
			HfProtocol.SearchCityListRes.MatchItem item = mRes.getItemsList().get(i);
			if (!TextUtils.isEmpty(item.getCityCode())) {
				model.setCityCode(item.getCityCode());
			}
			if (item.getKid() != 0) {
				model.setKid(item.getKid());
			}
			if (!TextUtils.isEmpty(item.getMatchPath())) {
				model.setMatchPath(item.getMatchPath());
			}
			Log.e("Searchesult", item.getMatchPath());
			mList.add(model);

		}
		// The adapter is built with mList and handed it again through setList. Both refer to the
		// list that later pages are appended to.
		mAdapter = new SearchResultAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mAdapter.setList(mList);

	}

	@Override
	public void onLoadMore() {

		// Same page arithmetic as the school screen: 15 rows requests page 2. Context id 4 is the
		// value update expects back.
		mSearchParse.searchCityListReq(keyword, mList.size() / 15 + 1, 15, 4);
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		// Reply to the info request sent from onItemClick. combinationName still holds the path of
		// the row that was tapped.
		case Source.SEARCH_KINDERGARTEN_INFO:
			KindergartenModel object1 = (KindergartenModel) event.getObject();
			intent = new Intent(this,
					LoginSchoolBriefActivity.class);
			intent.putExtra("combinationName", combinationName);
			intent.putExtra("kinderModel", object1);
			if (fromJoinSchool) {
				intent.putExtra("fromJoinSchool", fromJoinSchool);
				startActivityForResult(intent, REQUEST_JOIN_SCHOOL_CODE);
			} else {
				startActivity(intent);
			}
			
			break;
		case Source.NET_ERROR:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mListView.onLoadMoreComplete();
					T.showShort(SearchResultActivity.this, "\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6");
				}
			});
			break;
		case Source.SEARCH_RESULT:
			HfProtocol.SearchCityListRes object = (HfProtocol.SearchCityListRes) event.getObject();
			// only handle responses to this screen's requests
			if (object.getContextId() != 4) {
				return;
			}
			// For a later page, more than 15 items ends the handler without merging anything.
			// Fewer than 15 turns load-more off, and exactly 15 keeps it on.
			if (object.getPage() > 1) {
				if (object.getItemsList().size() > 15) {
					return;
				} else if (object.getItemsList().size() < 15) {
					mListView.setCanLoadMore(false);
					mListView.setAutoLoadMore(false);
				}
				final List<MatchModel> list = new ArrayList<MatchModel>();
				for (int i = 0; i < object.getItemsList().size(); i++) {
					MatchModel model = new MatchModel();
					HfProtocol.SearchCityListRes.MatchItem item = object.getItemsList().get(i);
					if (!TextUtils.isEmpty(item.getCityCode())) {
						model.setCityCode(item.getCityCode());
					}
					if (item.getKid() != 0) {
						model.setKid(item.getKid());
					}
					if (!TextUtils.isEmpty(item.getMatchPath())) {
						model.setMatchPath(item.getMatchPath());
					}
					Log.e("SearchresultList", item.getMatchPath());
					list.add(model);
				}
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Appends to mList, which the adapter already holds, then setList
						// refreshes the adapter and the spinner is stopped.
						comparedWithUI(list);
						mAdapter.setList(mList);
						mListView.onLoadMoreComplete();
					}
				});
			} else {
				// A reply for page 1 or lower adds no rows. It only stops the spinner and shows a
				// short toast.
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mListView.onLoadMoreComplete();
	                    T.showShort(SearchResultActivity.this,
							"\u6ca1\u6709\u66f4\u591a\u5b66\u6821\u4e86");
					}
				});
			}
			break;
		default:
			break;
		}
	}

	private void comparedWithUI(List<MatchModel> mList2)
			throws NullPointerException {
		if (mList2.size() > 0) {
			for (MatchModel model : mList2) {
				mList.add(model);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes all three listeners that initData registered.
		EventCenter.removeListener(
				Source.SEARCH_RESULT, this);
		EventCenter.removeListener(
				Source.NET_ERROR, this);
		EventCenter.removeListener(
				Source.SEARCH_KINDERGARTEN_INFO, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With no network, only a toast is shown and no navigation or request happens.
		if (!NetUtils.isNetworkAvailable(this)) {
			T.showShort(SearchResultActivity.this.getApplicationContext(),
					SearchResultActivity.this.getResString(R.string.hf_net_error_toast));
			return;
		}
		// The tap position is shifted down by one, so position 1 reads mList index 0.
		MatchModel mModel = mList.get(position - 1);
		Log.e("SearchResult", "mModel.getCityCode==" + mModel.getCityCode()
				+ ",mModel.getKid==" + mModel.getKid()
				+ ",mModel.getMatchPath==" + mModel.getMatchPath());
		// A match path P becomes "P/". This value is forwarded to whichever screen opens next.
		combinationName = mModel.getMatchPath() + "/";
		// A non-zero kid marks a kindergarten row. Only an info request is sent here, after the
		// search-kindergarten flag is set to true, and navigation waits for
		// SEARCH_KINDERGARTEN_INFO in update.
		if (mModel.getKid() != 0) {
			KindergartenModel model = new KindergartenModel();
			model.setKindergartenId(mModel.getKid());
			model.setAreaCode(mModel.getCityCode());

			MyUserUtil.setSearchKindergartenInfo(true);
			mKinderParse.getKindergartenInfo(model);
		} else {
			// Codes of length 2 or 4 are looked up in CityDao. If no city with a non-empty code is
			// found, a CityModel holding only the code is sent instead. Any open
			// AreaSelectActivity and SchoolSelectActivity are finished before the new screen
			// starts.
			if (mModel.getCityCode().length() == 2
					|| mModel.getCityCode().length() == 4) {
				CityModel cityModel = mCityDao.getCityById(mModel.getCityCode());
				intent = new Intent(this, AreaSelectActivity.class);
				intent.putExtra("combinationName", combinationName);
				if (cityModel != null && !TextUtils.isEmpty(cityModel.getCityCode())) {
					intent.putExtra("CityModel", cityModel);

				} else {
					CityModel model = new CityModel();
					model.setCityCode(mModel.getCityCode());
					intent.putExtra("CityModel", model);
				}
				CommonActivityManager.getActivityManager().finishActivity(
						AreaSelectActivity.class);
				CommonActivityManager.getActivityManager().finishActivity(
						SchoolSelectActivity.class);
				if (fromJoinSchool) {
					intent.putExtra("fromJoinSchool", fromJoinSchool);
					startActivityForResult(intent, REQUEST_JOIN_SCHOOL_CODE);
				} else {
					startActivity(intent);
				}
			} else if (mModel.getCityCode().length() == 6) {
				AreaModel areaModel = mAreaDao.getAreaById(mModel.getCityCode());
				intent = new Intent(this,
						SchoolSelectActivity.class);
				if (areaModel != null && !TextUtils.isEmpty(areaModel.getAreaCode())
						&& !TextUtils.isEmpty(areaModel.getAreaName())) {
					intent.putExtra("areaModel", areaModel);
					Log.e("SearchResult", "22222222" + areaModel.getAreaCode());
				} else {
					AreaModel model = new AreaModel();
					model.setAreaCode(mModel.getCityCode());
					model.setAreaName(mModel.getMatchPath());
					intent.putExtra("combinationName", combinationName);
					intent.putExtra("areaModel", model);
					Log.e("SearchResult", "11111111" + model.getAreaCode());
				}
				CommonActivityManager.getActivityManager().finishActivity(
						SchoolSelectActivity.class);
				if (fromJoinSchool) {
					intent.putExtra("fromJoinSchool", fromJoinSchool);
					startActivityForResult(intent, REQUEST_JOIN_SCHOOL_CODE);
				} else {
					startActivity(intent);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a result other than RESULT_OK, is ignored. A match copies
		// classId (0 if absent) and name into a new Intent for this activity's caller, then pops
		// this screen.
		if (resultCode == RESULT_OK && requestCode == REQUEST_JOIN_SCHOOL_CODE) { // 申请加入幼儿园请求成功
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
