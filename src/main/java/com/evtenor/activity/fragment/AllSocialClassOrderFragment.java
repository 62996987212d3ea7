/*
 * Shows every social-class order in a paged list whose pages are requested through
 * SocialClassOrderListManager and arrive later as EventCenter events. onResume resets the paging
 * state and asks for the first page with an empty cursor. The load-more footer asks for the next
 * page, using the id of the last loaded order as the cursor. update() replaces the list with the
 * first non-empty page after each resume and appends every later page. A no-data event shows the
 * empty placeholder only while nothing is loaded, and both listeners registered in initViews are
 * removed in onDestroy.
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

import com.evtenor.HFApplication;
import com.evtenor.HFBaseFragment;
import com.evtenor.activity.R;
import com.evtenor.adapter.SocialClassOrderListAdapter;
import com.evtenor.dao.SocialClassOrderListManager;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.model.SocialClassOrderModel;
import com.evtenor.view.MyListView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 全部社交课订单
 */

public class AllSocialClassOrderFragment extends HFBaseFragment implements EventUpdateListener, SocialClassOrderListAdapter.onSubmitClickListener {

    private LinearLayout orderListLl, noDataLl;
    private TextView noDataTv;
    private ImageView noDataIv;
    private MyListView albumOrderNfl;
    private String TAG = this.getClass().getSimpleName();

    private SocialClassOrderListAdapter mAdapter;
    private SocialClassOrderListManager mManager;
    /**
     * Backing list handed to the adapter through setList; rows are changed here and the adapter is
     * then told through notifyDataSetChanged.
     */
    private List<SocialClassOrderModel> orderList = new ArrayList<>();
    private DecimalFormat df = new DecimalFormat("######0.00");

    private RefreshLayout refreshLayout;
    /**
     * Paging cursor: the id of the last order shown, or an empty string to request from the start.
     */
    private String fromOrderId;

    /**
     * Status filter sent with every getOrderList call; initData puts the single value 0 in it.
     */
    private List<Integer> orderStatus = new ArrayList<>();

    /**
     * True until the first non-empty page arrives after a resume; it decides between replacing and
     * appending the rows.
     */
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_order, null);
        initViews(view);

        return view;
    }

    @Override
    public void initData() {

        // initData runs on each onActivityCreated, so the contains check keeps the filter at one
        // entry instead of adding 0 again each time.
        if (!orderStatus.contains(0)) {
            orderStatus.add(0);
        }
    }

    @Override
    public void initViews(View view) {

        // Registered during onCreateView, which comes before the first request in onResume, so the
        // first reply has a listener.
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_ALL_ORDER_LIST_RETURN, this);
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_ALL_ORDER_LIST_NO_DATA, this);

        albumOrderNfl = (MyListView) view.findViewById(R.id.lv_album_order);
        orderListLl = (LinearLayout) view.findViewById(R.id.ll_order_list);
        noDataLl = (LinearLayout) view.findViewById(R.id.ll_no_data);

        // The placeholder starts visible and is hidden only when a non-empty page arrives.
        noDataLl.setVisibility(View.VISIBLE);
        noDataIv = (ImageView) view.findViewById(R.id.iv_no_data);
        noDataTv = (TextView) view.findViewById(R.id.tv_no_data);
        noDataTv.setText("您还没有相关订单");

        mAdapter = new SocialClassOrderListAdapter(getActivity(), 1, this);
        mManager = SocialClassOrderListManager.getInstance(HFApplication.getContext());

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));

        // Pull-to-refresh is off; the list is reloaded from the start in onResume and grows only
        // through load-more at the bottom.
        refreshLayout.setEnableRefresh(false);

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

                // 获取更多
                if (orderList.isEmpty()) {
                    // With nothing loaded there is no last order to page from, so the footer is
                    // closed at once and no request is sent.
                    refreshlayout.finishLoadmore(0);
                    return;
                }
                // The last row's order id becomes the starting point of the next page, e.g. rows
                // A, B, C make C the cursor.
                fromOrderId = orderList.get(orderList.size() - 1).getOrderId();
                mManager.getOrderList(1, fromOrderId, 0, orderStatus);

                // The footer animation is closed after 2000 ms whether or not the reply has
                // arrived yet.
                refreshlayout.finishLoadmore(2000);
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case Source.SOCIAL_CLASS_ALL_ORDER_LIST_RETURN:
                final List<SocialClassOrderModel> dataList = (List<SocialClassOrderModel>) event.getObject();
                Log.e(TAG, "orderList.size()===" + orderList.size());

                // The reply may arrive off the main thread, so list and view changes are posted to
                // the UI thread.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page changes nothing here; the empty state is handled by the
                        // NO_DATA event.
                        if (dataList.size() != 0) {
                            if (isFirst) {
                                if (noDataLl.getVisibility() == View.VISIBLE) {
                                    noDataLl.setVisibility(View.GONE);
                                    albumOrderNfl.setVisibility(View.VISIBLE);
                                }

                                orderList.clear();
                                orderList.addAll(dataList);
                                mAdapter.setList(orderList);
                                // The adapter is attached to the list only once, on the first
                                // non-empty page.
                                if (albumOrderNfl.getAdapter() == null) {
                                    albumOrderNfl.setAdapter(mAdapter);
                                }
                                mAdapter.notifyDataSetChanged();
                                isFirst = false;
                            } else {
                                orderList.addAll(dataList);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

                break;

            case Source.SOCIAL_CLASS_ALL_ORDER_LIST_NO_DATA:
                // A no-data reply to a load-more keeps the rows already shown; the placeholder
                // appears only when the list is empty.
                if (orderList.size() == 0) {

                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (noDataLl.getVisibility() == View.GONE) {
                                noDataLl.setVisibility(View.VISIBLE);
                                albumOrderNfl.setVisibility(View.GONE);
                            }
                        }
                    });

                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the next reply replace the rows rather than append, so coming back to this screen
        // does not repeat orders already listed.
        isFirst = true;
        fromOrderId = "";
        mManager.getOrderList(1, fromOrderId, 0, orderStatus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.SOCIAL_CLASS_ALL_ORDER_LIST_RETURN, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_ALL_ORDER_LIST_NO_DATA, this);
    }

    @Override
    public void onClickChanged(String orderStatus, int reunionStatus) {

    }
}
