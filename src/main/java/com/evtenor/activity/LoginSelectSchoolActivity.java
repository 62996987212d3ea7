/*
 * Shows the list of kindergartens a signed-in user can choose from, fills it page by page from the
 * server, and finishes login with the chosen school. initView wires the widgets and the paging
 * list, and initData must follow it: it registers for network replies, binds the adapter to
 * mArrayList and loads a stored list in the background. Paging requests go out from onLoadMore and
 * search requests from the search button. Both replies come back through update(), which branches
 * on the reply's context id: 1 for a page and 2 for a search. A tap on a row stores the school on
 * the user record and opens either the password screen or the home page.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.LoginSelectSchoolAdapter;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.SchoolListDao;
import com.evtenor.dao.model.SchoolListModel;
import com.evtenor.dao.model.UserModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetOwnSchoolListParse;
import com.evtenor.event.parse.SelectSchoolParse;
import com.evtenor.utils.CommonActivityManager;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.view.MyListView;
import com.evtenor.view.sortlistview.CharacterParser;
import com.evtenor.view.sortlistview.ClearEditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoginSelectSchoolActivity extends HFBaseActivity
        implements AdapterView.OnItemClickListener, SharedPrefConstant, EventUpdateListener, View.OnClickListener,
        MyListView.OnLoadMoreListener {

    @SuppressWarnings("unused")
    private String TAG = getClass().getSimpleName();

    private Activity context = this;
    // 搜索
    private LinearLayout mLinSearch;
    // 搜索EditText
    private ClearEditText mClearEditText;
    // 搜索入口按钮
    private TextView mSearchBtn;

    private LoginSelectSchoolAdapter mAdapter;
    /**
     * The rows behind the adapter. It starts as the list bound in initData and is swapped for the
     * stored list when that list is non-empty. comparedWithUI then edits it in place, and
     * onLoadMore reads its size to pick the next page.
     */
    private List<SchoolListModel> mArrayList = new ArrayList<SchoolListModel>();
    private MyListView mListView;

    // 汉字转换成拼音的类
    private CharacterParser characterParser;
    private SelectSchoolParse mSelectSchoolParse;
    private GetOwnSchoolListParse mGetOwnSchoolListParse;
    /**
     * Last reply handed to update(); each branch reads its context id and its schools from this
     * field.
     */
    private HfProtocol.GetOwnSchoolListRes mGetOwnSchoolListRes;

    private SchoolListDao mSchoolListDao;

    /**
     * Search term from the last button press. update() attaches it to the search results screen
     * when the reply arrives, so a second press before that reply changes what is sent along.
     */
    private String keyword = "";

    // Schools from loaded pages that were not added to the list because their name is empty.
    private int mSkippedCount = 0;

    @Override
    public void initView() {
        characterParser = CharacterParser.getInstance();

        mLinSearch = (LinearLayout) findViewById(R.id.hf_search_list_lin);

        // 搜索输入框
        mClearEditText = (ClearEditText) findViewById(R.id.hf_search_list_filter_edit);
        // 搜索入口按钮
        mSearchBtn = (TextView) findViewById(R.id.search_btn);
        mSearchBtn.setOnClickListener(this);

        mSelectSchoolParse = SelectSchoolParse.getInstance();
        mGetOwnSchoolListParse = GetOwnSchoolListParse.getInstance(this);

        mSchoolListDao = DaoFactory.getSchoolListDao(this);
        mListView = (MyListView)this.findViewById(R.id.login_school_select_listView);
        /**
         * 输入框变动监听
         */
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on each edit. It only toggles the search bar; the list rows are not
                // filtered here.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Pull-to-refresh is off and paging is automatic. The load listener is this activity, so
        // reaching the end calls onLoadMore. update() turns paging off once a short page arrives.
        mListView.setCanRefresh(false);
        mListView.setCanLoadMore(true);
        mListView.setAutoLoadMore(true);
        mListView.setOnLoadListener(this);
    }

    /**
     * Gives each model a sort letter from the first pinyin character of its name, upper-cased, and
     * returns the same models in a new list. For a name whose pinyin starts with "b" the letter is
     * "B". An empty or null pinyin makes the substring call throw; the exception is swallowed,
     * sortString stays empty and the letter becomes "#", as it does for any first character
     * outside A-Z.
     */
    private List<SchoolListModel> filledData(List<SchoolListModel> list) {
        List<SchoolListModel> mSortList = new ArrayList<SchoolListModel>();
        for (int i = 0; i < list.size(); i++) {
            SchoolListModel sortModel = list.get(i);
            String pinyin = characterParser.getSelling(sortModel.getSchoolName());
            String sortString = "";
            try {
                sortString = pinyin.substring(0, 1).toUpperCase();
            } catch (Exception e) {

            }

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
     * 根据输入框是否为空来显示或隐藏搜索栏
     */
    private void filterData(String filterStr) {
        if (TextUtils.isEmpty(filterStr)) {
            mLinSearch.setVisibility(View.VISIBLE);
        } else {
            mLinSearch.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // These two registrations pair with the removals in onDestroy. mListView is set in
        // initView, so this method has to run after it.
        EventCenter.addEventUpdateListener(Source.OWN_SCHOOL_LIST_LOADMORE_RESULT, this);
        EventCenter.addEventUpdateListener(Source.NET_ERROR, this);
        setTitleText("选择幼儿园");
        mAdapter = new LoginSelectSchoolAdapter(this);
        mAdapter.setList(mArrayList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Runs after the adapter is set, so a non-empty stored list replaces the empty starting
        // list on screen.
        getDaoListView();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        // The tapped position is shifted down by one before the lookup, so position 1 maps to
        // adapter item 0.
        SchoolListModel mSchoolListModel = (SchoolListModel) mAdapter.getItem(position - 1);
        // The chosen school id goes into MyUserUtil first and then onto the user record read by
        // the current user id. saveMyUserModelAndGetRosterId persists that record after the login
        // flag is set.
        MyUserUtil.setKindergartenId(mSchoolListModel.getSchoolId());

        // 保存登录用户信息
        final UserModel model = AppBaseDaoFactory.getUserDao(HFApplication.getContext())
                .getUserById(MyUserUtil.getUserId());
        model.setUserId(MyUserUtil.getUserId());
        model.setKindergartenId(mSchoolListModel.getSchoolId());

        MyUserUtil.setLogin(this, true);

        // 保存用户数据
        MyUserUtil.saveMyUserModelAndGetRosterId(model);

        // When isOrgPwd is true, the user goes to SetPasswordActivity marked FROM_LOGIN instead of
        // the home page. In both branches this activity is popped from CommonActivityManager after
        // the next screen is started.
        if (MyUserUtil.isOrgPwd()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    T.showShort(LoginSelectSchoolActivity.this, R.string.login_password_modi);
                    Intent intent = new Intent(LoginSelectSchoolActivity.this, SetPasswordActivity.class);
                    intent.putExtra("changePassWord", SetPasswordActivity.FROM_LOGIN);
                    startActivity(intent);
                    CommonActivityManager.getActivityManager().popActivity(LoginSelectSchoolActivity.this);
                }
            });
        } else {
            Intent intent = new Intent(this, HomePageActivity.class);
            startActivity(intent);
            CommonActivityManager.getActivityManager().popActivity(this);
        }

    }

    /**
     * Reads the stored school list from mSchoolListDao on an AsyncTask worker thread, so the
     * database read stays off the UI thread.
     */
    private void getDaoListView() {
        AsyncTask<String, Integer, List<SchoolListModel>> mAsyncTask = new AsyncTask<String, Integer, List<SchoolListModel>>() {

            @Override
            protected List<SchoolListModel> doInBackground(String... params) {

                return mSchoolListDao.getSchoolList();
            }

            @Override
            protected void onPostExecute(List<SchoolListModel> result) {
                // onPostExecute runs on the UI thread. The adapter is given the new list only when
                // it is non-empty; otherwise it keeps the list from initData, which the pages fill.
                if (result.size() > 0) {
                    mArrayList = result;
                    mAdapter.setList(mArrayList);
                    mAdapter.notifyDataSetChanged();
                }
            };

        };
        mAsyncTask.execute();
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case Source.NET_ERROR:
                // A network error ends the pending load on the list and shows a retry toast; the
                // rows already shown are left unchanged.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mListView.onLoadMoreComplete();
                        T.showShort(LoginSelectSchoolActivity.this, "加载失败，请重新获取");
                    }
                });
                break;

            case Source.OWN_SCHOOL_LIST_LOADMORE_RESULT:
                mGetOwnSchoolListRes = (HfProtocol.GetOwnSchoolListRes) event.getObject();
                if (mGetOwnSchoolListRes.getContextId() == 3) {

                } else if (mGetOwnSchoolListRes.getContextId() == 1) {
                    // 加载剩余幼儿园列表
                    if (mGetOwnSchoolListRes.getSchoolListCount() < 15) {
                        // A page with fewer than 15 schools is taken as the last one. With 9
                        // schools, for example, paging and auto-load are both switched off, so the
                        // list stops asking for more.
                        mListView.setCanLoadMore(false);
                        mListView.setAutoLoadMore(false);
                    }
                    // 保存幼儿园列表
                    MyUserUtil.saveSchoolListByGetOwn(mGetOwnSchoolListRes.getSchoolListList());

                    // Converts each protocol school into a SchoolListModel carrying only id, icon
                    // and name. The list is final so the posted Runnable can capture it.
                    final ArrayList<SchoolListModel> tmplist = new ArrayList<SchoolListModel>();
                    for (HfProtocol.GetOwnSchoolListRes.School list : mGetOwnSchoolListRes.getSchoolListList()) {
                        SchoolListModel mSchoolListModel = new SchoolListModel();
                        mSchoolListModel.setSchoolId(list.getSchoolId());
                        mSchoolListModel.setSchoolIcon(list.getSchoolIcon());
                        mSchoolListModel.setSchoolName(list.getSchoolName());
                        tmplist.add(mSchoolListModel);
                    }

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The merge changes the adapter's list, so it runs on the UI thread.
                            comparedWithUI(tmplist);
                            mAdapter.notifyDataSetChanged();
                            mListView.onLoadMoreComplete();
                        }
                    });

                } else if (mGetOwnSchoolListRes.getContextId() == 2) {
                    // A search with at least one match opens SearchOwnSchoolResultActivity with
                    // the whole reply and the keyword as extras. Zero matches only shows a toast.
                    if (mGetOwnSchoolListRes.getSchoolListCount() > 0) {
                        Intent mSearchOwnSchoolResultActivity = new Intent(LoginSelectSchoolActivity.this,
                                SearchOwnSchoolResultActivity.class);
                        mSearchOwnSchoolResultActivity.putExtra("GetOwnSchoolListRes", mGetOwnSchoolListRes);
                        mSearchOwnSchoolResultActivity.putExtra("keyword", keyword);
                        startActivity(mSearchOwnSchoolResultActivity);
                    } else {
                        HFApplication.getInstance().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                T.showShort(LoginSelectSchoolActivity.this, "未匹配到搜索结果，请您更换关键词后重新搜索");
                            }
                        });
                    }
                }

                break;
            default:
                break;
        }

    }

    /**
     * 将返回的数据与本地列表比较并合并
     */
    private void comparedWithUI(List<SchoolListModel> list) throws NullPointerException {
        // Merges a page into mArrayList by school id. Each incoming school is looked for from the
        // end of the list. A match is replaced in place, even if the new name is empty. A new
        // school is appended only when it has a name. A new unnamed school only raises
        // mSkippedCount, so page numbering still counts it. Example: list ids [4, 7] and page [7,
        // 9, unnamed 11] give [4, 7 with new data, 9] and add 1 to mSkippedCount.
        if (list.size() > 0) {
            // 遍历新得到的列表
            for (SchoolListModel mGetSchoolListModel : list) {
                int schoolId = mGetSchoolListModel.getSchoolId();
                boolean isExsit = false;
                // 遍历UI列表与新得到的列表进行比较
                for (int i = mArrayList.size() - 1; i >= 0; i--) {
                    if (schoolId == mArrayList.get(i).getSchoolId()) {
                        mArrayList.set(i, mGetSchoolListModel);
                        isExsit = true;
                        break;
                    }
                }

                if (!isExsit && !TextUtils.isEmpty(mGetSchoolListModel.getSchoolName())) {
                    mArrayList.add(mGetSchoolListModel);
                } else if (!isExsit) {
                    mSkippedCount++;
                }
            }
        }

    }

    @Override
    public int layoutResID() {
        return R.layout.login_school_select;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                // The trimmed text becomes keyword, and a blank entry sends no request and shows a
                // prompt instead. The request asks for page 1 of 15, and its last argument is 2,
                // the same value update() checks to choose the search branch.
                keyword = mClearEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    mGetOwnSchoolListParse.getOwnSchoolListReq(keyword, 1, 15, 2);
                } else {
                    HFApplication.getInstance().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            T.showShort(LoginSelectSchoolActivity.this, "请输入您要搜索的关键字");
                        }
                    });
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The page number comes from the current list size, cached entries and skipped unnamed
        // schools included. 0 items asks for page 1, and 30 items asks for page 3.
        mGetOwnSchoolListParse.getOwnSchoolListReq("", (mArrayList.size() + mSkippedCount) / 15 + 1, 15, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the list drops the rows this activity held. The listener removals match the
        // registrations in initData.
        mArrayList.clear();
        EventCenter.removeListener(Source.NET_ERROR, this);
        EventCenter.removeListener(Source.OWN_SCHOOL_LIST_LOADMORE_RESULT, this);
    }
}
