/*
 * Shows a list of classroom entries for a city that the user can filter and search. Every load
 * goes through GetActivityListParse.getActivityList with the shared activityList, the current
 * city, area, category, sub-category, time range and search key, plus a trigger code from 0x01 to
 * 0x06. Results arrive as EventCenter events handled in update, which replace the list, append to
 * it, or swap it for the no-data view. City picks, searches and filter events each update their
 * field before starting a new load, so the fields always hold the current query. The listeners
 * registered in initView are removed in onDestroy.
 */
package com.evtenor.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.BaseActivity;
import com.evtenor.HFApplication;
import com.evtenor.adapter.DropMenuAdapter;
import com.evtenor.adapter.SocialClassroomListAdapter;
import com.evtenor.dao.model.GetActivityManager;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetActivityListParse;
import com.evtenor.model.ActivityTimeFillterModel;
import com.evtenor.model.SocialClassroomModel;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.SystemBarTintManager;
import com.evtenor.utils.T;
import com.evtenor.view.MyListView;
import com.evtenor.view.dropdownmenu.DropDownMenu;
import com.evtenor.view.dropdownmenu.entity.FilterUrl;
import com.evtenor.view.dropdownmenu.interfaces.OnFilterDoneListener;
import com.evtenor.view.dropdownmenu.view.FixedTabIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 课堂列表页
 */

public class SocialClassroomListActivity extends BaseActivity implements EventUpdateListener, OnFilterDoneListener, View.OnClickListener {
    private String TAG = getClass().getSimpleName();
    private MyListView campaignLv;
    private SocialClassroomListAdapter mAdapter;
    /**
     * Backing list shared with the adapter and passed to every fetch call; a refresh replaces its
     * contents, load-more appends to it, and a city change clears it before refetching.
     */
    private List<SocialClassroomModel> activityList = new ArrayList<SocialClassroomModel>();
    private int mScreenHeight;
    /**
     * Request code that onActivityResult matches to recognise the city picker's reply; any other
     * request code is ignored there.
     */
    private static final int REQUEST_CODE_CITYPICK = 1;
    private TextView loaclTv; //右上角地址显示
    private LinearLayout bv_back_lh; //左上角返回点击范围
    private LinearLayout ll_right_lh; //右上角选城市点击范围
    private EditText mSeachEdit;//搜索输入框
    private ImageView mSeachImage;//搜索图标
    private RelativeLayout mFilterContentView;//在筛选控件中加载的视图
    private LinearLayout noDataLl;//无数据视图
    private ImageView noDataIv;//无数据视图图片
    private TextView noDataTv;//无数据提示文字
    private DropDownMenu dropDownMenu;//筛选主控件

    private FixedTabIndicator.OnItemClickListener indicatorListener;//筛选主控件标题点击回调
    private DropMenuAdapter dropMenuAdapter;//筛选主控制控件adapter

    private GetActivityListParse mGetActivityListParse;
    private GetActivityManager mManager;


    /**
     * Null until a stored local city or a picker result sets it; passed as-is to every list fetch
     * and checked before category or area menu loads.
     */
    private String pickCity; //选择的城市

    /**
     * 分类.
     */
    private int areaId = 0;
    /**
     * Like areaId, these start at 0 and are sent with every fetch until a filter event replaces
     * them.
     */
    private int categoryId = 0;
    private int subCategoryId = 0;

    /**
     * 活动时间
     */
    private int startTime = 0;
    /**
     * Start and end of the time range, both 0 until a time filter event sets them; sent with every
     * fetch.
     */
    private int endTime = 0;
    /**
     * 搜索关键字
     */
    private String key = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_classroom_list);
        DisplayMetrics localDisplayMetrics1 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics1);
        mScreenHeight = localDisplayMetrics1.heightPixels;
        // On API 19 and up the status bar is made translucent and tinted with the title bar colour
        // so it matches the header.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.cr_title_bar_bg);//通知栏所需颜色
        }
        // initView must run before initData, because it builds dropMenuAdapter, which initData
        // uses to pass the city to the filter menu.
        initView();
        initData();
    }

    /**
     * Registers for the eight event sources handled in update, binds the header, search and
     * no-data views, and builds the filter menu; the no-data view starts visible and stays so
     * until a refresh result arrives.
     */
    public void initView() {
        EventCenter.addEventUpdateListener(Source.ACTIVITY_LIST_RETURN_REFRESH, this);
        EventCenter.addEventUpdateListener(Source.ACTIVITY_LIST_RETURN_LOADMORE, this);
        EventCenter.addEventUpdateListener(Source.ACTIVITY_ITEM_CLICK, this);
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_LIST_AREAID_FILTER, this);
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_LIST_CATEGORYID_FILTER, this);
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_LIST_SUBCATEGORYID_FILTER, this);
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_TIME_FILLTER_INTENT, this);
        EventCenter.addEventUpdateListener(Source.ACTIVITY_LIST_RETURN_REFRESH_NODATA, this);
        bv_back_lh = (LinearLayout) findViewById(R.id.bv_back_lh);
        bv_back_lh.setOnClickListener(this);
        ll_right_lh = (LinearLayout) findViewById(R.id.ll_right_lh);
        ll_right_lh.setOnClickListener(this);
        mSeachEdit = (EditText) findViewById(R.id.hf_search_list_filter_edit);
        mSeachImage = (ImageView) findViewById(R.id.iv_seach);
        mSeachImage.setOnClickListener(this);
        loaclTv = (TextView) findViewById(R.id.btn_right_lh);
        mFilterContentView = (RelativeLayout) findViewById(R.id.mFilterContentView);
        noDataLl = (LinearLayout) findViewById(R.id.ll_no_data);
        noDataLl.setVisibility(View.VISIBLE);
        noDataIv = (ImageView) findViewById(R.id.iv_no_data);
        noDataTv = (TextView) findViewById(R.id.tv_no_data);
        noDataTv.setText("无相关课程");
        dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        campaignLv = (MyListView) findViewById(R.id.lv_social_class);
        mAdapter = new SocialClassroomListAdapter(this);
        //初始化筛选栏控件
        initFilterDropDownView();
    }

    /**
     * Binds the adapter, takes pickCity from the stored local city when there is one, and issues
     * the first fetch with code 0x01; with no stored city, pickCity stays null and is still passed
     * to the fetch.
     */
    public void initData() {
        mGetActivityListParse = GetActivityListParse.getInstance(this);
        mManager = GetActivityManager.getInstance(this);
        campaignLv.setAdapter(mAdapter);
        campaignLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        if (!TextUtils.isEmpty(MyUserUtil.getLocalCity())) {
            pickCity = MyUserUtil.getLocalCity();
            loaclTv.setText(pickCity);
            dropMenuAdapter.setCityName(pickCity);
        }
        mGetActivityListParse.getActivityList(activityList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 0x01);
    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS while the bitwise OR and AND-NOT keep the other
     * window flags; setAttributes is what applies the change.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        通过Intent返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a non-OK code, which leaves the current city and list
        // untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            //选择城市回调
            case REQUEST_CODE_CITYPICK:
                // Reads the name from the picked_city extra, then clears the list, updates the
                // header and filter menu, stores the choice as the last selected city, and fetches
                // with code 0x05 using the existing filters and key.
                pickCity = data.getStringExtra("picked_city");
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityList.clear();
                        loaclTv.setText(pickCity);
                        dropMenuAdapter.setCityName(pickCity);
                        MyUserUtil.setLastSelectCity(pickCity);
                        mGetActivityListParse.getActivityList(activityList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 0x05);
                    }
                });
        }
    }

    /**
     * 初始化筛选控件DropDownView
     */
    private void initFilterDropDownView() {
        String[] menuTitles = {"全部分类", "全城", "时间"};
        // The adapter receives these tab titles and this activity as its filter-done listener.
        dropMenuAdapter = new DropMenuAdapter(this, menuTitles, this);

        dropDownMenu.setMenuAdapter(dropMenuAdapter);
    }

    @Override
    public void onFilterDone(int position, String positionTitle, String urlValue) {
        // For positions 0 and 1 the tab label comes from the FilterUrl singleton's stored position
        // and title, not from the arguments; any other position only closes the menu.
        if ((position == 0) || (position == 1)) {
            dropDownMenu.setPositionIndicatorText(FilterUrl.instance().position, FilterUrl.instance().positionTitle);
        }
        dropDownMenu.close();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bv_back_lh:
                finish();
                break;
            case R.id.ll_right_lh:
                // Opens the city picker for a result, which onActivityResult handles under
                // REQUEST_CODE_CITYPICK.
                Intent intent = new Intent(this, CityPickerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CITYPICK);
                break;
            case R.id.iv_seach:
                // A non-empty entry becomes the search key and stays in every later fetch, filters
                // included; an empty entry only shows a prompt toast and keeps the previous key.
                if (!TextUtils.isEmpty(mSeachEdit.getText().toString())) {
                    key = mSeachEdit.getText().toString();
                    //隐藏键盘
                    View localView = getCurrentFocus();
                    // getCurrentFocus is null when no view holds focus, so the keyboard is hidden
                    // only when a focused window token exists.
                    if (localView != null) {
                        InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        localInputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 0);
                    }
                    // A search fetches with code 0x06, using the new key together with all current
                    // filters.
                    mGetActivityListParse.getActivityList(activityList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 0x06);
                } else {
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort(HFApplication.getContext(), "请输入搜索关键字");
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            /**
             * 加载列表数据(完全加载以及刷新).
             */
            case Source.ACTIVITY_LIST_RETURN_REFRESH:
                // Casts the event object to a list of SocialClassroomModel; the list and view
                // changes are then posted through HFApplication.runOnUiThread.
                final List<SocialClassroomModel> refreshDataList = (List<SocialClassroomModel>) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Swaps the no-data view for the list only when the data follows an empty
                        // state, then replaces the contents and hands the list to the adapter.
                        if (noDataLl.getVisibility() == View.VISIBLE) {
                            noDataLl.setVisibility(View.GONE);
                            campaignLv.setVisibility(View.VISIBLE);
                        }
                        activityList.clear();
                        activityList.addAll(refreshDataList);
                        mAdapter.setList(activityList);
                    }
                });
                break;

            /**
             * 加载列表数据(分页加载).
             */
            case Source.ACTIVITY_LIST_RETURN_LOADMORE:
                final List<SocialClassroomModel> loadDataList = (List<SocialClassroomModel>) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Load-more appends to the existing contents and notifies the adapter; it
                        // does not touch the no-data view.
                        activityList.addAll(loadDataList);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                break;

            // Only stores the category id and starts no fetch, so the id goes out with the next
            // fetch that another trigger starts.
            case Source.SOCIAL_CLASS_LIST_CATEGORYID_FILTER:
                categoryId = (Integer) event.getObject();
                break;

            // Area (0x02) and sub-category (0x03) changes store the id and refetch at once with
            // all other current values; these fields are written on the thread that delivers the
            // event, not posted to the UI thread.
            case Source.SOCIAL_CLASS_LIST_AREAID_FILTER:
                areaId = (Integer) event.getObject();
                mGetActivityListParse.getActivityList(activityList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 0x02);
                break;

            case Source.SOCIAL_CLASS_LIST_SUBCATEGORYID_FILTER:
                subCategoryId = (Integer) event.getObject();
                mGetActivityListParse.getActivityList(activityList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 0x03);
                break;
            case Source.SOCIAL_CLASS_TIME_FILLTER_INTENT:
                // Start and end are read from the event's ActivityTimeFillterModel, stored as int,
                // and sent in a fetch with code 0x04.
                ActivityTimeFillterModel activityTimePick = (ActivityTimeFillterModel) event.getObject();
                startTime = (int) activityTimePick.getStartTime();
                endTime = (int) activityTimePick.getEndTime();
                mGetActivityListParse.getActivityList(activityList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 0x04);
                break;
            case Source.ACTIVITY_LIST_RETURN_REFRESH_NODATA:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result shows the no-data view and hides the list; the
                        // visibility check makes repeated empty events do nothing.
                        if (noDataLl.getVisibility() == View.GONE) {
                            noDataLl.setVisibility(View.VISIBLE);
                            campaignLv.setVisibility(View.GONE);
                        }
                    }
                });

                break;
            case Source.ACTIVITY_ITEM_CLICK:
                //更新筛选目录
                switch ((Integer) event.getObject()) {
                    case 0:
                        if (!TextUtils.isEmpty(pickCity)) {
                            mManager.getActivityCategoryList(pickCity);
                        }
                        break;
                    case 1:
                        if (!TextUtils.isEmpty(pickCity)) {
                            mManager.getActivityAreaList(pickCity);
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same eight sources that initView registered so events stop reaching this
        // activity, then clears the shared FilterUrl state and the menu adapter's listeners.
        EventCenter.removeListener(Source.ACTIVITY_LIST_RETURN_REFRESH, this);
        EventCenter.removeListener(Source.ACTIVITY_LIST_RETURN_LOADMORE, this);
        EventCenter.removeListener(Source.ACTIVITY_ITEM_CLICK, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_LIST_AREAID_FILTER, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_LIST_CATEGORYID_FILTER, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_LIST_SUBCATEGORYID_FILTER, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_TIME_FILLTER_INTENT, this);
        EventCenter.removeListener(Source.ACTIVITY_LIST_RETURN_REFRESH_NODATA, this);
        FilterUrl.instance().clear();
        dropMenuAdapter.removeListeners();
    }
}
