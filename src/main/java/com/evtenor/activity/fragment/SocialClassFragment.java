/*
 * Shows a refreshable, filterable list of social class courses for one city and reloads it
 * whenever the city, a drop-down filter or the search text changes. Every reload calls
 * GetActivityListParse.getActivityList with the shared activityList plus the current city, area,
 * category, subcategory, time range and search key. Results arrive as EventCenter events handled
 * in update, which changes the adapter and views inside posted Runnables. onAttach must run first
 * so the title bar listener exists. initViews then registers for events and builds the drop-down
 * adapter, and initData needs both before it picks the city and sends the first request.
 */
package com.evtenor.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.activity.CityPickerActivity;
import com.evtenor.activity.R;
import com.evtenor.activity.SocialClassAddClasshourActivity;
import com.evtenor.activity.fragment.interfaces.ITitleLayoutListener;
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

public class SocialClassFragment extends HFBaseFragment implements EventUpdateListener, View.OnClickListener, OnFilterDoneListener {

    private String TAG = getClass().getSimpleName();
    private View rootView;
    private TextView loaclTv;
    private LinearLayout ll_right_lh, ll_left_lh;
    /**
     * Host activity cast in onAttach. It supplies the left city label and the left and right title
     * bar buttons used in initViews.
     */
    private ITitleLayoutListener titleLayoutListener;
    private RelativeLayout mFilterContentView;
    private EditText mSeachEdit;
    private ImageView mSeachImage;
    private DropDownMenu dropDownMenu;
    private int mScreenHeight;
    private DropMenuAdapter dropMenuAdapter;

    //筛选分类
    private FixedTabIndicator.OnItemClickListener indicatorListener;

    private MyListView campaignLv;
    private SocialClassroomListAdapter mAdapter;
    private GetActivityManager mManager;
    private GetActivityListParse mGetActivityListParse;
    private RefreshLayout refreshLayout;


    /**
     * The single list shared with the adapter and handed to every getActivityList call. Refresh
     * results replace its contents and load-more results are appended.
     */
    private List<SocialClassroomModel> activityList = new ArrayList<SocialClassroomModel>();

    private ImageView noDataIv;
    private TextView noDataTv;
    private LinearLayout noDataLl;

    private static final int REQUEST_CODE_CITYPICK = 1;
    /**
     * The current city. It stays null when neither a last-selected nor a local city is stored, and
     * is still passed to requests in that case.
     */
    private String pickCity;

    /**
     * These filter values start at 0 and are overwritten by the matching filter events. All of
     * them, together with key, go into every list request, so a value set earlier is kept when
     * another change triggers a reload.
     */
    private int areaId = 0;
    private int categoryId = 0;
    private int subCategoryId = 0;
    private int startTime = 0;
    private int endTime = 0;
    private String key = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getRootView(inflater);
        initViews(rootView);
        initData();
        return rootView;
    }

    /**
     * Inflates the layout once and reuses it on later calls. A reused view still attached to its
     * old parent is detached first, because Android will not add a view that already has a parent.
     */
    public View getRootView(LayoutInflater inflater) {
        View view;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_social_classroom_list, null);
            view = rootView;
        } else {
            Log.e(TAG, "视图还存在吗");
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            view = rootView;
        }
        return view;
    }

    @Override
    public void initViews(View super_view) {
        // Each registration is matched one-for-one by a removeListener call in onDestroy, and
        // update dispatches on these same source ids.
        EventCenter.addEventUpdateListener(Source.ACTIVITY_LIST_RETURN_REFRESH, this);
        EventCenter.addEventUpdateListener(Source.ACTIVITY_LIST_RETURN_LOADMORE, this);
        EventCenter.addEventUpdateListener(Source.ACTIVITY_ITEM_CLICK, this);
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_LIST_AREAID_FILTER, this);
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_LIST_CATEGORYID_FILTER, this);
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_LIST_SUBCATEGORYID_FILTER, this);
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_TIME_FILLTER_INTENT, this);
        EventCenter.addEventUpdateListener(Source.ACTIVITY_LIST_RETURN_REFRESH_NODATA, this);
        // titleLayoutListener is only set in onAttach, so initViews cannot run before the fragment
        // is attached.
        loaclTv = titleLayoutListener.getLeftText();

        ll_left_lh = titleLayoutListener.getLeftTvLin("", 16);
        ll_left_lh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改城市
                Intent intent = new Intent(getActivity(), CityPickerActivity.class);
                // The chosen city comes back through onActivityResult under REQUEST_CODE_CITYPICK.
                startActivityForResult(intent, REQUEST_CODE_CITYPICK);

            }
        });

        //有发布权限的用户才显示发布按钮
        if ((MyUserUtil.getUserPrivileges() & 0x4000) != 0) {
            ll_right_lh = titleLayoutListener.getRightTvLin("发布", 16);
            ll_right_lh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SocialClassAddClasshourActivity.class);
                    startActivity(intent);
                }
            });
        }

        mSeachEdit = (EditText) super_view.findViewById(R.id.hf_search_list_filter_edit);
        mSeachImage = (ImageView) super_view.findViewById(R.id.iv_seach);
        mSeachImage.setOnClickListener(this);
        mFilterContentView = (RelativeLayout) super_view.findViewById(R.id.mFilterContentView);

        noDataLl = (LinearLayout) super_view.findViewById(R.id.ll_no_data);
        noDataLl.setVisibility(View.VISIBLE);
        noDataIv = (ImageView) super_view.findViewById(R.id.iv_no_data);
        noDataTv = (TextView) super_view.findViewById(R.id.tv_no_data);
        noDataTv.setText("无相关课程");

        dropDownMenu = (DropDownMenu) super_view.findViewById(R.id.dropDownMenu);

        campaignLv = (MyListView) super_view.findViewById(R.id.lv_social_class);
        // The adapter is created here but attached to the list only in initData.
        mAdapter = new SocialClassroomListAdapter(getActivity());

        mSeachEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The key is saved so that later refreshes, load-mores and filter reloads keep
                    // using it until new text is submitted.
                    key = mSeachEdit.getText().toString();
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) HFApplication.getContext().getSystemService(HFApplication.getContext().INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    mGetActivityListParse.getActivityList(activityList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 9);
                }
                // Returning false leaves the editor action unconsumed, so the default handling of
                // the action still runs.
                return false;
            }
        });


        //下拉刷新，下拉加载
        refreshLayout = (RefreshLayout) super_view.findViewById(R.id.refreshLayout);
        //Footer标准配置:
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                // Refresh passes true and load-more passes false as the second argument. The last
                // argument is a different constant at each call site and is passed through
                // unchanged.
                mGetActivityListParse.getActivityList(activityList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 8);

                // The spinner closes after a fixed 2000 ms delay, not when the results arrive.
                refreshlayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                mGetActivityListParse.getActivityList(activityList, false, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 7);
                refreshlayout.finishLoadmore(2000);

            }
        });

        // This call must come last because it creates dropMenuAdapter, which initData and
        // onActivityResult use.
        initFilterDropDownView();
    }

    @Override
    public void initData() {
        // mGetActivityListParse is first set here, after the search and refresh listeners that
        // call it were installed. Those listeners only fire on user input, by which time it is
        // set.
        mGetActivityListParse = GetActivityListParse.getInstance(getActivity());
        mManager = GetActivityManager.getInstance(getActivity());
        campaignLv.setAdapter(mAdapter);
        campaignLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // The city is chosen in this order: the last city picked in the picker, then the stored
        // local city. For example, with no last pick but a local city stored, the local city is
        // shown and sent. If both are empty, the label shows the locate prompt and the first
        // request goes out with a null city.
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
        mGetActivityListParse.getActivityList(activityList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 1);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // The host activity must implement ITitleLayoutListener. Any other host fails here
            // with a ClassCastException naming it.
            titleLayoutListener = (ITitleLayoutListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ITitleLayoutListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_CITYPICK) {
            // The picked city is read from the picked_city extra.
            pickCity = data.getStringExtra("picked_city");
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Old results are cleared and the adapter notified before the new request, so
                    // items from the previous city are not shown while it loads. The city is also
                    // saved as the last selection, which initData prefers on the next start.
                    activityList.clear();
                    mAdapter.setList(activityList);
                    mAdapter.notifyDataSetChanged();
                    loaclTv.setText(pickCity);
                    dropMenuAdapter.setCityName(pickCity);
                    MyUserUtil.setLastSelectCity(pickCity);
                    mGetActivityListParse.getActivityList(activityList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 5);
                }
            });
        }
    }

    private void initFilterDropDownView() {
        // Under ACTIVITY_ITEM_CLICK, listType 0 requests category data and listType 1 requests
        // area data, in the same order as the first two headers here.
        String[] mHeadValues = {"全部分类", "全城", "时间"};
        dropMenuAdapter = new DropMenuAdapter(HFApplication.getContext(), mHeadValues, this);
        dropDownMenu.setMenuAdapter(dropMenuAdapter);
    }

    @Override
    public void onFilterDone(int position, String positionTitle, String urlValue) {
        if (position == 0 || position == 1) {
            // For the category and area tabs, the indicator text comes from the shared FilterUrl
            // singleton, not from the positionTitle argument. Every call then closes the menu.
            dropDownMenu.setPositionIndicatorText(FilterUrl.instance().position, FilterUrl.instance().positionTitle);
        }
        dropDownMenu.close();
    }

    @Override
    public void update(Event event) {

        // Each branch that touches the views or activityList does so inside a Runnable posted
        // through HFApplication.runOnUiThread, not directly in update.
        switch (event.getId()) {
            case Source.ACTIVITY_LIST_RETURN_REFRESH:
                final List<SocialClassroomModel> refreshDataList = (List<SocialClassroomModel>) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh replaces the list: with 10 items shown and 4 returned,
                        // activityList ends with those 4. The no-data placeholder is hidden, and
                        // the list shown, only if the placeholder was visible.
                        activityList.clear();
                        mAdapter.setList(activityList);
                        if (noDataLl.getVisibility() == View.VISIBLE) {
                            noDataLl.setVisibility(View.GONE);
                            campaignLv.setVisibility(View.VISIBLE);
                        }
                        activityList.addAll(refreshDataList);
                        mAdapter.setList(activityList);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                break;

            case Source.ACTIVITY_LIST_RETURN_LOADMORE:
                final List<SocialClassroomModel> loadDataList = (List<SocialClassroomModel>) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A load-more appends: 10 items shown plus 5 returned gives 15.
                        activityList.addAll(loadDataList);
                        mAdapter.setList(activityList);
                    }
                });
                break;
            case Source.ACTIVITY_LIST_RETURN_REFRESH_NODATA:
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the placeholder and hides the list. activityList itself is left as
                        // it was.
                        if (noDataLl.getVisibility() == View.GONE) {
                            noDataLl.setVisibility(View.VISIBLE);
                            campaignLv.setVisibility(View.GONE);
                        }
                    }
                });
                break;
            case Source.ACTIVITY_ITEM_CLICK:
                // The payload is an Integer. 0 asks for the city's category list, 1 asks for its
                // area list, and any other value does nothing. No request is made while pickCity
                // is empty.
                int listType = (Integer) event.getObject();
                switch (listType) {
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
            case Source.SOCIAL_CLASS_LIST_AREAID_FILTER:
                areaId = (int) event.getObject();
                mGetActivityListParse.getActivityList(activityList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 2);

                break;
            case Source.SOCIAL_CLASS_LIST_CATEGORYID_FILTER:
                // Only stores categoryId. It is sent with the next reload, such as the one the
                // subcategory event triggers.
                categoryId = (int) event.getObject();
                break;

            case Source.SOCIAL_CLASS_LIST_SUBCATEGORYID_FILTER:
                subCategoryId = (int) event.getObject();
                mGetActivityListParse.getActivityList(activityList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 3);

                break;
            case Source.SOCIAL_CLASS_TIME_FILLTER_INTENT:
                ActivityTimeFillterModel timeFillterModel = (ActivityTimeFillterModel) event.getObject();
                // Both times are cast to int before being stored and sent.
                startTime = (int) timeFillterModel.getStartTime();
                endTime = (int) timeFillterModel.getEndTime();
                mGetActivityListParse.getActivityList(activityList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 4);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_seach:
                // Same steps as the keyboard search action: save the key, hide the keyboard if a
                // view has focus, then reload with the second argument true.
                key = mSeachEdit.getText().toString();
                View viewinput = getActivity().getCurrentFocus();
                if (viewinput != null) {
                    InputMethodManager imm = (InputMethodManager) HFApplication.getContext().getSystemService(HFApplication.getContext().INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(viewinput.getWindowToken(), 0);
                }
                mGetActivityListParse.getActivityList(activityList, true, pickCity, areaId, categoryId, subCategoryId, startTime, endTime, key, 6);

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.ACTIVITY_LIST_RETURN_REFRESH, this);
        EventCenter.removeListener(Source.ACTIVITY_LIST_RETURN_LOADMORE, this);
        EventCenter.removeListener(Source.ACTIVITY_ITEM_CLICK, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_LIST_AREAID_FILTER, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_LIST_CATEGORYID_FILTER, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_LIST_SUBCATEGORYID_FILTER, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_TIME_FILLTER_INTENT, this);
        EventCenter.removeListener(Source.ACTIVITY_LIST_RETURN_REFRESH_NODATA, this);
        // FilterUrl is a shared singleton, so clearing it resets the selection state this
        // fragment's menu wrote into it.
        FilterUrl.instance().clear();
        dropMenuAdapter.removeListeners();
    }
}
