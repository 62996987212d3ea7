/*
 * Shows the lesson list for one activity, filled only from ACTIVITY_CLASS_HOUR_RETURN events
 * received through EventCenter. initViews registers for that event and shows a loading
 * placeholder. update replaces the placeholder with the list when a non-empty lesson list arrives,
 * and onDestroy removes the registration. Pull-to-refresh is installed with load-more turned off.
 */
package com.evtenor.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvodex.protocol.HfProtocol;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.activity.R;
import com.evtenor.adapter.SocialClassHourAdapter;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.view.MyListView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SocialClassHourFragment extends HFBaseFragment implements EventUpdateListener {

    private MyListView lessonLv;
    private LinearLayout orderListLl;
    private TextView noDataTv;
    private ImageView noDataIv;
    private LinearLayout noDataLl;

    private SocialClassHourAdapter mAdapter;

    private RefreshLayout refreshLayout;
    private String TAG = getClass().getSimpleName();

    private List<HfProtocol.GetActivityDetailsRes.Lesson> lessonList = new ArrayList<>();

    private DecimalFormat df = new DecimalFormat("######0.00");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated anew on each call, and initViews registers the listener again
        // each time.
        View rootView = inflater.inflate(R.layout.fragment_social_class_hour, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void initViews(View super_view) {
        EventCenter.addEventUpdateListener(Source.ACTIVITY_CLASS_HOUR_RETURN, this);
        lessonLv = (MyListView) super_view.findViewById(R.id.lv_class_hour);
        orderListLl = (LinearLayout) super_view.findViewById(R.id.ll_order_list);
        noDataLl = (LinearLayout) super_view.findViewById(R.id.ll_no_data);
        noDataLl.setVisibility(View.VISIBLE);
        noDataIv = (ImageView) super_view.findViewById(R.id.iv_no_data);
        noDataTv = (TextView) super_view.findViewById(R.id.tv_no_data);
        noDataTv.setText("课时列表载入中");


        mAdapter = new SocialClassHourAdapter(getActivity());

        //下拉刷新，下拉加载
        refreshLayout = (RefreshLayout) super_view.findViewById(R.id.refreshLayout);
        //Footer标准配置:
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        // Load-more is disabled, so only pull-down refresh is available.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
            }
        });


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void initData() {


    }


    @Override
    public void update(Event event) {
        switch (event.getId()) {


            case Source.ACTIVITY_CLASS_HOUR_RETURN:
                // The payload is cast to a list of protocol Lesson messages, and its size is
                // logged before the UI work.
                final List<HfProtocol.GetActivityDetailsRes.Lesson> dataList = (List<HfProtocol.GetActivityDetailsRes.Lesson>) event.getObject();
                Log.e(TAG, "dataList.size()===" + dataList.size());
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list replaces the loading message with a no-data message.
                        if (dataList.size() != 0) {
                            // The placeholder is hidden only if it is still visible. Trace: a
                            // first event with 3 lessons hides it and attaches the adapter. A
                            // later empty event only changes the text of the hidden placeholder,
                            // so the 3 lessons stay on screen.
                            if (noDataLl.getVisibility() == View.VISIBLE) {
                                noDataLl.setVisibility(View.GONE);
                                lessonLv.setVisibility(View.VISIBLE);
                            }
                            mAdapter.setList(dataList);
                            // The adapter is attached on the first non-empty result and reused
                            // afterwards.
                            if (lessonLv.getAdapter() == null) {
                                lessonLv.setAdapter(mAdapter);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            noDataTv.setText("暂无课时");
                        }
                    }
                });

                break;

        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in initViews.
        EventCenter.removeListener(Source.ACTIVITY_CLASS_HOUR_RETURN, this);
    }
}
