/*
 * Shows a refreshable, paged list of social classroom entries. Filters cover city, area, category,
 * sub-category, time range and a search keyword, and all filter state lives in fields. Every
 * trigger (first load, pull-to-refresh, load-more, search, city pick, filter events) passes the
 * current field values and campaignList to GetActivityListParse.getActivityList. Results come back
 * through EventCenter into update(), which rewrites campaignList on the UI thread. initData relies
 * on loaclTv and dropMenuAdapter created in initView, so initView must run first; the listeners it
 * registers are removed in onDestroy.
 */
package com.evtenor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.R;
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
import com.evtenor.view.MyListView;
import com.evtenor.view.dropdownmenu.DropDownMenu;
import com.evtenor.view.dropdownmenu.entity.FilterUrl;
import com.evtenor.view.dropdownmenu.interfaces.OnFilterDoneListener;
import com.evtenor.view.dropdownmenu.view.FixedTabIndicator;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class SocialClassActivity extends HFBaseActivity implements EventUpdateListener ,View.OnClickListener,OnFilterDoneListener{

    private String TAG = getClass().getSimpleName();
    private Activity context = this;
    private RefreshLayout refreshLayout;
    private SocialClassroomListAdapter mAdapter;
    private MyListView campaignLv;
    private List<SocialClassroomModel> campaignList = new ArrayList<>();
    private GetActivityListParse mGetActivityListParse;
    /**
     * Filter ids and time bounds start at 0 and are sent as-is until their own filter event
     * replaces them.
     */
    private int areaId = 0;
    private int categoryId = 0;
    private int subCategoryId = 0;
    private int startTime = 0;
    private int endTime = 0;
    /**
     * Stays null when neither a saved nor a located city exists; such a null is still passed to
     * the list request.
     */
    private String pickCity;
    private LinearLayout ll_right_lh;
    private TextView loaclTv;
    /**
     * Matched in onActivityResult to recognise the city picker's reply.
     */
    private final static int REQUEST_CODE_CITYPICK = 1;
    private EditText mSeachEdit;
    private ImageView mSeachImage;
    /**
     * Updated only when a search is submitted, not while typing, so refresh and load-more reuse
     * the last submitted keyword.
     */
    private String key = "";
    private View rootView;
    private android.widget.LinearLayout noDataLl;
    private android.widget.ImageView noDataIv;
    private android.widget.TextView noDataTv;
    private DropDownMenu dropDownMenu;
    private RelativeLayout mFilterContentView;
    private int mScreenHeight;
    private FixedTabIndicator.OnItemClickListener indicatorListener;
    private DropMenuAdapter dropMenuAdapter;
    private GetActivityManager mManager;
    private TextView  publishTv;
    private View dividerLine;

    @Override
    public int layoutResID() {
        return R.layout.activity_social_classroom_list;
    }

    @Override
    public void initView() {
        setTitleText(getResString(R.string.social_classroom));

        // Each registration here has a matching removeListener in onDestroy; update() routes every
        // view change through runOnUiThread.
        EventCenter.addEventUpdateListener(Source.ACTIVITY_LIST_RETURN_REFRESH, this);
        EventCenter.addEventUpdateListener(Source.ACTIVITY_LIST_RETURN_LOADMORE, this);
        EventCenter.addEventUpdateListener(Source.ACTIVITY_ITEM_CLICK, this);
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_LIST_AREAID_FILTER, this);
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_LIST_CATEGORYID_FILTER, this);
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_LIST_SUBCATEGORYID_FILTER, this);
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_TIME_FILLTER_INTENT, this);
        EventCenter.addEventUpdateListener(Source.ACTIVITY_LIST_RETURN_REFRESH_NODATA, this);


        loaclTv = getRightText();
        ll_right_lh = getRightLin();
        // The right side of the title bar opens the city picker; its answer arrives in
        // onActivityResult under REQUEST_CODE_CITYPICK.
        ll_right_lh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent selectCityIntent = new Intent(context, CityPickerActivity.class);
                startActivityForResult(selectCityIntent, REQUEST_CODE_CITYPICK);
            }
        });

        // only users with the publish privilege get the publish entry
        if((MyUserUtil.getUserPrivileges()& 0x4000)!=0){
            // publishTv and dividerLine are assigned only inside this branch, so they stay null
            // for users without that bit.
            publishTv=getRightText1();
            publishTv.setTextSize(16.0F);
            dividerLine=getTextViewDividerView();
            dividerLine.setVisibility(View.VISIBLE);
            publishTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context,SocialClassAddClasshourActivity.class);
                    startActivity(intent);
                }
            });
        }


        mSeachEdit = (EditText)findViewById(R.id.hf_search_list_filter_edit);
        mSeachImage  = (ImageView)findViewById(R.id.iv_seach);
        mSeachImage.setOnClickListener(this);

        mFilterContentView = (RelativeLayout) findViewById(R.id.mFilterContentView);


        noDataLl = (LinearLayout) findViewById(R.id.ll_no_data);
        // The empty state is shown from the start and is hidden only when the first refresh result
        // arrives.
        noDataLl.setVisibility(View.VISIBLE);
        noDataIv = (ImageView) findViewById(R.id.iv_no_data);
        noDataTv = (TextView) findViewById(R.id.tv_no_data);
        noDataTv.setText("无相关课程");

        dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        campaignLv = (MyListView) findViewById(R.id.lv_social_class);
        mAdapter = new SocialClassroomListAdapter(context);

        // mGetActivityListParse is assigned in initData, so this search path depends on initData
        // having run; returning false leaves the editor's default handling in place.
        mSeachEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //搜索功能在此实现
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    key = mSeachEdit.getText().toString();
                    View view = context.getCurrentFocus();
                    if (null != view) {
                        InputMethodManager  imm = ( InputMethodManager )(HFApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                        imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
                    }
                    mGetActivityListParse.getActivityList(campaignList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 9);
                }
                return false;
            }
        });


        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Every request passes true except load-more, which passes false; each call site also
        // passes its own trailing number, 1 to 9.
        refreshLayout.setRefreshFooter(new BallPulseFooter(context).setSpinnerStyle(SpinnerStyle.Scale));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mGetActivityListParse.getActivityList(campaignList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 8);
                // The spinner closes 2000 ms later without waiting for the response event.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                mGetActivityListParse.getActivityList(campaignList, false, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 7);
                refreshLayout.finishLoadmore(2000);
            }
        });
        // Creates dropMenuAdapter, which initData then uses for setCityName.
        initFilterDropDownView();
    }

    @Override
    public void initData() {
        mGetActivityListParse = GetActivityListParse.getInstance(context);
        mManager=GetActivityManager.getInstance(context);

        campaignLv.setAdapter(mAdapter);
        // Row taps are accepted but do nothing.
        campaignLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // City priority: last city the user picked, then the located city, else the label shows a
        // placeholder and pickCity stays null.
        if (!TextUtils.isEmpty(MyUserUtil.getLastSelectCity())) {
            pickCity = MyUserUtil.getLastSelectCity();
            loaclTv.setText(pickCity);
            dropMenuAdapter.setCityName(pickCity);

        } else if (!TextUtils.isEmpty(MyUserUtil.getLocalCity())) {
            pickCity = MyUserUtil.getLocalCity();
            loaclTv.setText(pickCity);
            dropMenuAdapter.setCityName(pickCity);
        } else {
            loaclTv.setText("定位");
        }

        // First load of the list with whatever filters are set, all zero at this point.
        mGetActivityListParse.getActivityList(campaignList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime,key,1);

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns early, so data is only read when a result was delivered.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_CITYPICK) {
            //取值
            pickCity = data.getStringExtra("picked_city");
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Old entries are cleared and redrawn at once, so the previous city's rows
                    // vanish before the new request answers. The pick is saved so the next
                    // initData starts from it.
                    campaignList.clear();
                    mAdapter.setList(campaignList);
                    mAdapter.notifyDataSetChanged();
                    loaclTv.setText(pickCity);
                    dropMenuAdapter.setCityName(pickCity);
                    MyUserUtil.setLastSelectCity(pickCity);
                    mGetActivityListParse.getActivityList(campaignList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 5);
                }
            });
        }
    }



    private void initFilterDropDownView() {
        // 添加数据
        String[] headers = {"全部分类", "全城", "时间"};
        // Passing this makes onFilterDone the receiver of each menu selection.
        dropMenuAdapter = new DropMenuAdapter(HFApplication.getContext(), headers, this);
        dropDownMenu.setMenuAdapter(dropMenuAdapter);
    }




    @Override
    public void onFilterDone(int position, String positionTitle, String urlValue) {
        // For positions 0 and 1 the indicator text is copied from the shared FilterUrl instance;
        // every position then closes the menu.
        if( position==0 || position==1){
            dropDownMenu.setPositionIndicatorText(FilterUrl.instance().position, FilterUrl.instance().positionTitle);
        }
        dropDownMenu.close();
    }




    @Override
    public void update(Event event) {
        // Each case reads event.getObject() as the type its source carries, so a mismatched
        // payload would fail the cast here.
        short id = event.getId();
        switch (id) {

            // refreshed list
            case Source.ACTIVITY_LIST_RETURN_REFRESH:
                // Contents are replaced by clearing and refilling the same list object, which
                // stays the one handed to getActivityList and to the adapter.
                final List<SocialClassroomModel> refreshDataList = (List<SocialClassroomModel>) event
                        .getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            campaignList.clear();
                            mAdapter.setList(campaignList);
                            if (noDataLl.getVisibility() == View.VISIBLE) {
                                noDataLl.setVisibility(View.GONE);
                                campaignLv.setVisibility(View.VISIBLE);
                            }
                            campaignList.addAll(refreshDataList);
                            mAdapter.setList(campaignList);
                            mAdapter.notifyDataSetChanged();
                    }
                });
                break;
            // category filter chosen
            case Source.SOCIAL_CLASS_LIST_CATEGORYID_FILTER:
                // A category alone only stores the id; the query runs when the sub-category event
                // arrives, carrying both values.
                categoryId = (int) event.getObject();
                break;
            // sub category filter chosen
            case Source.SOCIAL_CLASS_LIST_SUBCATEGORYID_FILTER:
                subCategoryId = (int) event.getObject();
                mGetActivityListParse.getActivityList(campaignList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 3);
                break;
            // area filter chosen
            case Source.SOCIAL_CLASS_LIST_AREAID_FILTER:
                // An area choice refetches immediately with the other stored filters.
                areaId = (int) event.getObject();
                mGetActivityListParse.getActivityList(campaignList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 2);
                break;
            // time filter chosen
            case Source.SOCIAL_CLASS_TIME_FILLTER_INTENT:
                ActivityTimeFillterModel filterModel = (ActivityTimeFillterModel) event.getObject();
                // The model's start and end values are cast to int before being stored.
                startTime = (int) filterModel.getStartTime();
                endTime = (int) filterModel.getEndTime();
                mGetActivityListParse.getActivityList(campaignList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 4);
                break;
            // next page loaded
            case Source.ACTIVITY_LIST_RETURN_LOADMORE:
                // The next page is appended to the existing entries instead of replacing them.
                final List<SocialClassroomModel> loadDataList = (List<SocialClassroomModel>) event
                        .getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        campaignList.addAll(loadDataList);
                        mAdapter.setList(campaignList);
                    }
                });
                break;
            // filter menu requests category or area data
            case Source.ACTIVITY_ITEM_CLICK:
                // The menu asks for category data (0) or area data (1) for the current city;
                // nothing is requested while no city is set, and other values are ignored.
                int what = (int) event.getObject();
                switch (what) {
                    case 0:
                        if (!TextUtils.isEmpty(pickCity)){
                            mManager.getActivityCategoryList(pickCity);
                        }
                        break;
                    case 1:
                        if (!TextUtils.isEmpty(pickCity)){
                            mManager.getActivityAreaList(pickCity);
                        }
                        break;
                    default:
                        break;
                }

                break;

            // no data
            case Source.ACTIVITY_LIST_RETURN_REFRESH_NODATA:
                // The list is hidden and the empty state shown, while campaignList keeps its
                // entries.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (noDataLl.getVisibility() == View.GONE) {
                            noDataLl.setVisibility(View.VISIBLE);
                            campaignLv.setVisibility(View.GONE);
                        }
                    }
                });
                break;

            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // The search icon does the same as the keyboard search action: store the keyword, hide the
        // keyboard, refetch.
        switch (v.getId()){
            case R.id.iv_seach:
                key = mSeachEdit.getText().toString();
                View view = context.getCurrentFocus();
                if (null != view) {
                    InputMethodManager  imm = ( InputMethodManager )(HFApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
                }
                mGetActivityListParse.getActivityList(campaignList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 6);
                break;

        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.ACTIVITY_LIST_RETURN_REFRESH, this);
        EventCenter.removeListener(Source.ACTIVITY_LIST_RETURN_LOADMORE, this);
        EventCenter.removeListener(Source.ACTIVITY_ITEM_CLICK, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_LIST_AREAID_FILTER, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_LIST_CATEGORYID_FILTER, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_LIST_SUBCATEGORYID_FILTER, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_TIME_FILLTER_INTENT, this);
        EventCenter.removeListener(Source.ACTIVITY_LIST_RETURN_REFRESH_NODATA, this);
        // The shared FilterUrl state is reset so the next time the menu is built it starts without
        // old selections.
        FilterUrl.instance().clear();


        dropMenuAdapter.removeListeners();
    }

}
