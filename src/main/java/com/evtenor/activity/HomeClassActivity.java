/*
 * Lists home classroom courses with keyboard or icon search, pull-to-refresh and load-more. Every
 * request goes through MCGetListParse.getHomeClassList with the filter fields and the shared
 * homeClassList. Results come back through EventCenter as three events, which update applies on
 * the UI thread. Listeners set in initView use mMCGetListParse, which is only assigned in
 * initData, so initData must run before any search or refresh is triggered. The event
 * registrations made in initView are removed in onDestroy.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.HomeClassroomListAdapter;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.MCGetListParse;
import com.evtenor.model.HomeClassChannelModel;
import com.evtenor.view.MyListView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class HomeClassActivity extends HFBaseActivity implements EventUpdateListener, View.OnClickListener{

    private String TAG = this.getClass().getSimpleName();

    private Activity context = this;
    private MCGetListParse mMCGetListParse;
    /**
     * Shared list handed both to the parser and to the adapter; it is changed only inside the
     * runOnUiThread blocks.
     */
    private List<HomeClassChannelModel> homeClassList = new ArrayList<HomeClassChannelModel>();
    private EditText mSeachEdit;
    private ImageView mSeachImage;

    /**
     * Filter values sent with every request; only key is changed in this class, from the search
     * box.
     */
    private int tagId = 0;
    private int categoryId = 0;
    private int subCategoryId = 0;
    private String key = "";
    private int mScreenHeight;

    private LinearLayout noDataLl;
    private ImageView noDataIv;
    private TextView noDataTv;

    private HomeClassroomListAdapter mAdapter;
    private MyListView homeClassLv;
    private RefreshLayout refreshLayout;

    @Override
    public int layoutResID() {
        return R.layout.activity_home_classroom_list;
    }

    @Override
    public void initView() {
        setTitleText(getResString(R.string.home_classroom));
        EventCenter.addEventUpdateListener(Source.HOME_CLASS_LIST_RETURN_REFRESH, this);
        EventCenter.addEventUpdateListener(Source.HOME_CLASS_LIST_RETURN_LOADMORE, this);
        EventCenter.addEventUpdateListener(Source.HOME_CLASS_LIST_RETURN_REFRESH_NODATA, this);

        mSeachEdit = (EditText) findViewById(R.id.hf_search_list_filter_edit);
        mSeachImage = (ImageView) findViewById(R.id.iv_seach);
        mSeachImage.setOnClickListener(this);

        noDataLl = (LinearLayout) findViewById(R.id.ll_no_data);
        // The empty-state view starts visible and is hidden by the first refresh result.
        noDataLl.setVisibility(View.VISIBLE);
        noDataIv = (ImageView) findViewById(R.id.iv_no_data);
        noDataTv = (TextView) findViewById(R.id.tv_no_data);
        noDataTv.setText("无相关课程");

        homeClassLv = (MyListView) findViewById(R.id.lv_home_class);
        mAdapter = new HomeClassroomListAdapter(context);

        mSeachEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 3 is the value of EditorInfo.IME_ACTION_SEARCH, the keyboard search action.
                if (actionId == 3) {

                    key = mSeachEdit.getText().toString();

                    // The keyboard is hidden only when a view has focus, since its window token is
                    // needed.
                    View view = context.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) HFApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // The boolean argument is true for every call except load-more; the last
                    // argument differs per caller: 1 initial, 2 icon, 3 load-more, 4 refresh, 5
                    // keyboard.
                    mMCGetListParse.getHomeClassList(homeClassList, true, categoryId, subCategoryId, tagId, key, 5);
                }
                // Returning false leaves the editor action to its default handling.
                return false;
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshFooter(new BallPulseFooter(context).setSpinnerStyle(SpinnerStyle.Scale));
        refreshLayout.setOnRefreshListener(new OnRefreshListener(){
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                mMCGetListParse.getHomeClassList(homeClassList, true, categoryId,subCategoryId,tagId, key, 4);
                // Ends the spinner after 2000 ms whether or not a result has arrived.
                refreshlayout.finishRefresh(2000);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener(){
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                mMCGetListParse.getHomeClassList(homeClassList, false, categoryId,subCategoryId,tagId, key, 3);
                refreshlayout.finishLoadmore(2000);
            }
        });
    }

    @Override
    public void initData() {
        mMCGetListParse = MCGetListParse.getInstance(context);
        homeClassLv.setAdapter(mAdapter);
        homeClassLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // First load with the default filters and an empty key.
        mMCGetListParse.getHomeClassList(homeClassList, true, categoryId, subCategoryId, tagId, key, 1);
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case Source.HOME_CLASS_LIST_RETURN_REFRESH:
                // The event payload is a raw List; it is copied into homeClassList on the UI
                // thread, because the event may arrive on another thread.
                final List refreshDataList = (List) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh replaces the list: clear, then addAll the new items into the
                        // same list object the adapter holds.
                        homeClassList.clear();
                        mAdapter.setList(homeClassList);
                        // Switches from the empty state to the list only when the empty state is
                        // showing.
                        if (noDataLl.getVisibility() == View.VISIBLE) {
                            Log.e(TAG, "noDataLl.getVisibility() == View.VISIBLE");
                            noDataLl.setVisibility(View.GONE);
                            homeClassLv.setVisibility(View.VISIBLE);
                        }
                        homeClassList.addAll(refreshDataList);
                        mAdapter.setList(homeClassList);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case Source.HOME_CLASS_LIST_RETURN_LOADMORE:
                final List loadDataList = (List) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Load-more appends to the existing items rather than replacing them.
                        homeClassList.addAll(loadDataList);
                        mAdapter.setList(homeClassList);
                    }
                });
                break;
            case Source.HOME_CLASS_LIST_RETURN_REFRESH_NODATA:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No data shows the empty state only when it is hidden; homeClassList
                        // itself is not cleared here.
                        if (noDataLl.getVisibility() == View.GONE) {
                            noDataLl.setVisibility(View.VISIBLE);
                            homeClassLv.setVisibility(View.GONE);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_seach) {
            // Icon search takes the same steps as the keyboard search action.
            key = mSeachEdit.getText().toString();
            View view = context.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) HFApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            mMCGetListParse.getHomeClassList(homeClassList, true, categoryId,subCategoryId,tagId, key, 2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes all three registrations from initView.
        EventCenter.removeListener(Source.HOME_CLASS_LIST_RETURN_REFRESH, this);
        EventCenter.removeListener(Source.HOME_CLASS_LIST_RETURN_LOADMORE, this);
        EventCenter.removeListener(Source.HOME_CLASS_LIST_RETURN_REFRESH_NODATA, this);
    }
}
