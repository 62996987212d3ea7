/*
 * Shows a paged list of schools that match a search keyword and lets the user pick one to finish
 * logging in. The first page comes from the launching Intent, and each row is converted into a
 * SchoolListModel that the adapter displays. onLoadMore asks for the next page with context id 3,
 * and update appends only replies carrying that id to mList, on the UI thread. Load-more is
 * switched off once a batch holds fewer than 15 rows. Picking a row saves the school id on the
 * stored user and moves on to either setting a password or the home page.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.LoginSelectSchoolAdapter;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.model.SchoolListModel;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetOwnSchoolListParse;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class SearchOwnSchoolResultActivity extends HFBaseActivity implements
		MyListView.OnLoadMoreListener, EventUpdateListener, AdapterView.OnItemClickListener {

	private Intent intent;
	private MyListView mListView;
	/**
	 * Rows shown by the adapter: the same list object is passed to mAdapter.setList, and
	 * comparedWithUI appends later pages to it.
	 */
	private List<SchoolListModel> mList = new ArrayList<SchoolListModel>();
	private LoginSelectSchoolAdapter mAdapter;
	/**
	 * Search text from the Intent, used both as the title and as the query for every later page
	 * request.
	 */
	private String keyword;
	private GetOwnSchoolListParse mGetOwnSchoolListParse;
	private HfProtocol.GetOwnSchoolListRes mRes;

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
		// Pull-to-refresh is off and load-more is on, so onLoadMore is the only trigger for
		// fetching more rows.
		mListView.setCanRefresh(false);
		mListView.setCanLoadMore(true);
		mListView.setAutoLoadMore(true);
		mListView.setOnLoadListener(this);
	}

	@Override
	public void initData() {
		mGetOwnSchoolListParse = GetOwnSchoolListParse
				.getInstance(this);
		// Both ids route to update and are removed again in onDestroy.
		EventCenter.addEventUpdateListener(
				Source.NET_ERROR, this);
		EventCenter.addEventUpdateListener(
				Source.OWN_SCHOOL_LIST_LOADMORE_RESULT, this);

		MyUserUtil.setSearchKindergartenInfo(false);

		keyword = (String) this.getIntent().getSerializableExtra("keyword");
		this.setTitleText(keyword);

		// The response is used without a null check, so the launching activity has to supply the
		// "GetOwnSchoolListRes" extra.
		mRes = (HfProtocol.GetOwnSchoolListRes) getIntent().getSerializableExtra(
				"GetOwnSchoolListRes");
		for (int i = 0; i < mRes.getSchoolListList().size(); i++) {
			SchoolListModel model = new SchoolListModel();
			HfProtocol.GetOwnSchoolListRes.School school = mRes.getSchoolListList().get(i);
			// An empty name or a zero id is left unset, so the model keeps its own default for
			// that field.
			if (!TextUtils.isEmpty(school.getSchoolName())) {
				model.setSchoolName(school.getSchoolName());
			}
			if (school.getSchoolId() != 0) {
				model.setSchoolId(school.getSchoolId());
			}
			mList.add(model);

		}
		mAdapter = new LoginSelectSchoolAdapter(this);
		mListView.setAdapter(mAdapter);
		mAdapter.setList(mList);
		mAdapter.notifyDataSetChanged();
		// 15 is the page size that onLoadMore requests. A shorter first batch means there is no
		// next page: 12 rows turns load-more off, while 15 leaves it on.
		if (mList.size() < 15) {
			mListView.setCanLoadMore(false);
			mListView.setAutoLoadMore(false);
		}
	}

	@Override
	public void onLoadMore() {

		// The page number comes from the rows already held: 15 rows gives 15/15+1 = 2, and 30
		// gives 3. The last argument, 3, is the context id that update checks in replies.
		mGetOwnSchoolListParse.getOwnSchoolListReq(keyword, mList.size() / 15
				+ 1, 15, 3);
	}

	@Override
	public void update(Event event) {

		switch (event.getId()) {
		// Stops the load-more spinner and shows a short toast. mList and the load-more flags stay
		// as they were.
		case Source.NET_ERROR:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mListView.onLoadMoreComplete();
					T.showShort(SearchOwnSchoolResultActivity.this, "\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6");
				}
			});
			break;
		case Source.OWN_SCHOOL_LIST_LOADMORE_RESULT:
			HfProtocol.GetOwnSchoolListRes object = (HfProtocol.GetOwnSchoolListRes) event
					.getObject();
			// only handle responses to this screen's requests
			if (object.getContextId() != 3) {
				return;
			}
			// A reply for page 1 or lower changes nothing here. For later pages, exactly 15 rows
			// keeps load-more on, fewer turns it off, and more than 15 rows are not merged at all.
			if (object.getPage() > 1) {
				if (object.getSchoolListCount() <= 15) {
					if (object.getSchoolListCount() < 15) {
						mListView.setCanLoadMore(false);
						mListView.setAutoLoadMore(false);
					}
					// Rows are converted into a separate list, so mList itself is only touched
					// inside the posted Runnable.
					final List<SchoolListModel> list = new ArrayList<SchoolListModel>();
					for (int i = 0; i < object.getSchoolListList().size(); i++) {
						SchoolListModel model = new SchoolListModel();
						HfProtocol.GetOwnSchoolListRes.School school = object.getSchoolListList().get(i);
						if (!TextUtils.isEmpty(school.getSchoolName())) {
							model.setSchoolName(school.getSchoolName());
						}
						if (school.getSchoolId() != 0) {
							model.setSchoolId(school.getSchoolId());
						}
						list.add(model);
					}
					// This appends into mList and then hands the adapter the same list, both on
					// the UI thread.
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							comparedWithUI(list);
							mAdapter.setList(mList);
							mAdapter.notifyDataSetChanged();
						}
					});
				}
				// Runs for every page after the first, whether or not rows were merged, so the
				// list always leaves its loading state.
				HFApplication.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mListView.onLoadMoreComplete();
					}
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Appends each row of mList2 to mList in order. An empty list adds nothing, and duplicates are
	 * not checked.
	 */
	private void comparedWithUI(List<SchoolListModel> mList2)
			throws NullPointerException {
		if (mList2.size() > 0) {
			for (SchoolListModel model : mList2) {
				mList.add(model);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.removeListener(
				Source.OWN_SCHOOL_LIST_LOADMORE_RESULT, this);
		EventCenter.removeListener(
				Source.NET_ERROR, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tap position is shifted down by one before reading the adapter, so position 1 reads
		// item 0.
		SchoolListModel model = (SchoolListModel) mAdapter
				.getItem(position - 1);
		MyUserUtil.setKindergartenId(model.getSchoolId());
		// The user record is loaded by the current user id, given the chosen school id and saved.
		// Login is marked true before the save.
		UserModel mUserModel = AppBaseDaoFactory.getUserDao(HFApplication.getContext())
				.getUserById(MyUserUtil.getUserId());
		mUserModel.setUserId(MyUserUtil.getUserId());
		mUserModel.setKindergartenId(model.getSchoolId());
		MyUserUtil.setLogin(this, true);
		MyUserUtil.saveMyUserModelAndGetRosterId(mUserModel);
		// When isOrgPwd is true the user goes to SetPasswordActivity with FROM_LOGIN. In both
		// branches LoginSelectSchoolActivity and this screen are closed after the next activity
		// starts.
		if (MyUserUtil.isOrgPwd()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					T.showShort(SearchOwnSchoolResultActivity.this, R.string.login_password_modi);
					Intent intent = new Intent(SearchOwnSchoolResultActivity.this,
							SetPasswordActivity.class);
					intent.putExtra("changePassWord", SetPasswordActivity.FROM_LOGIN);
					startActivity(intent);
					CommonActivityManager.getActivityManager()
							.finishActivity(
									LoginSelectSchoolActivity.class);
					CommonActivityManager.getActivityManager().popActivity(
							SearchOwnSchoolResultActivity.this);
				}
			});
		}
		else {
			startActivity(new Intent(this, HomePageActivity.class));
			CommonActivityManager.getActivityManager().finishActivity(
					LoginSelectSchoolActivity.class);
			CommonActivityManager.getActivityManager().popActivity(this);
		}
	
	}
}
