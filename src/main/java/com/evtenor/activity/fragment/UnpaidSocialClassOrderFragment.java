/*
 * Shows the user's unpaid course orders with load-more paging. Requests go out through
 * SocialClassOrderListManager.getOrderList, and results arrive through two EventCenter events
 * handled in update. onActivityCreated runs initData, which sets the status filter to 1, before
 * onResume sends the first-page request with an empty cursor. A list event replaces the rows when
 * isFirst is set and appends them otherwise. The no-data event shows the empty view only when
 * nothing is loaded. onDestroy removes both listeners.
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
 * Also acts as the adapter's submit-click listener, but onClickChanged ignores the calls.
 */
public class UnpaidSocialClassOrderFragment extends HFBaseFragment implements EventUpdateListener, SocialClassOrderListAdapter.onSubmitClickListener {

    private String fromOrderId;
    private LinearLayout orderListLl;
    private LinearLayout noDataLl;
    private ImageView noDataIv;
    private TextView noDataTv;
    private String TAG = getClass().getSimpleName();
    private MyListView albumOrderNfl;
    private SocialClassOrderListAdapter mAdapter;
    private List<SocialClassOrderModel> orderList = new ArrayList<>();
    private DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Status filter sent with every request; the contains check keeps 1 from being added twice if
     * initData runs again.
     */
    private List<Integer> orderStatus = new ArrayList<>();
    private SocialClassOrderListManager mManager;
    /**
     * True means the next non-empty list event replaces the rows instead of appending to them.
     */
    private boolean isFirst = true;
    private RefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_order, null);
        initViews(view);
        return view;
    }

    @Override
    public void initData() {
        //1-待支付
        if (!orderStatus.contains(1)) orderStatus.add(1);
    }

    @Override
    public void initViews(View view) {
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_UNPAID_ORDER_LIST_RETURN, this);//获取课程的订单列表 ==》未支付状态
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_UNPAID_ORDER_LIST_NO_DATA, this);//获取课程的订单列表 ==》没有数据
        albumOrderNfl = (MyListView) view.findViewById(R.id.lv_album_order);
        orderListLl = (LinearLayout) view.findViewById(R.id.ll_order_list);
        noDataLl = (LinearLayout) view.findViewById(R.id.ll_no_data);
        // The empty view starts visible and is hidden only when the first non-empty page arrives.
        noDataLl.setVisibility(View.VISIBLE);
        noDataIv = (ImageView) view.findViewById(R.id.iv_no_data);
        noDataTv = (TextView) view.findViewById(R.id.tv_no_data);
        noDataTv.setText("您还没有相关订单");
        // The adapter is created here but attached to the list only when the first rows arrive.
        mAdapter = new SocialClassOrderListAdapter(getActivity(), 1, this);
        mManager = SocialClassOrderListManager.getInstance(HFApplication.getContext());
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        refreshLayout.setEnableRefresh(false);//不开启下拉刷新
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // With no rows there is no cursor to page from, so only the footer is closed.
                if (orderList.isEmpty()) {
                    refreshLayout.finishLoadmore(2000);
                    return;
                }
                // The last loaded order's id is the cursor for the next page.
                fromOrderId = orderList.get(orderList.size() - 1).getOrderId();
                mManager.getOrderList(1, fromOrderId, 1, orderStatus);
                // The footer closes 2000 ms later whether or not the response has arrived.
                refreshLayout.finishLoadmore(2000);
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
            case Source.SOCIAL_CLASS_UNPAID_ORDER_LIST_RETURN:
                // A final local copy is captured by the Runnable, so a later event cannot change
                // which page it renders.
                final List<SocialClassOrderModel> dataList = (List<SocialClassOrderModel>) event.getObject();
                Log.e(TAG, "orderList.size()===" + orderList.size());

                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page does nothing here; the empty state is handled by the
                        // no-data event.
                        if (dataList.size() != 0) {
                            if (isFirst) {
                                if (noDataLl.getVisibility() == View.VISIBLE) {
                                    noDataLl.setVisibility(View.GONE);
                                    albumOrderNfl.setVisibility(View.VISIBLE);
                                }
                                // The same list object is passed to setList and later pages are
                                // added to it in place, so notifyDataSetChanged sees them.
                                orderList.clear();
                                orderList.addAll(dataList);
                                mAdapter.setList(orderList);
                                // Attaches the adapter once and reuses it after later resumes.
                                if (albumOrderNfl.getAdapter() == null) {
                                    albumOrderNfl.setAdapter(mAdapter);
                                }
                                mAdapter.notifyDataSetChanged();
                                isFirst = false;
                            } else {//上拉加载更多时走这里
                                orderList.addAll(dataList);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                break;
            case Source.SOCIAL_CLASS_UNPAID_ORDER_LIST_NO_DATA://列表没有数据
                // The empty state is shown when nothing is loaded or the first page is empty. An
                // empty load-more page keeps the rows already shown.
                if (isFirst || orderList.size() == 0) {
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            orderList.clear();
                            mAdapter.notifyDataSetChanged();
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
        // Each resume reloads from the first page, so the reply replaces the rows instead of
        // appending duplicates.
        isFirst = true;
        fromOrderId = "";
        mManager.getOrderList(1, fromOrderId, 1, orderStatus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.SOCIAL_CLASS_UNPAID_ORDER_LIST_RETURN, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_UNPAID_ORDER_LIST_NO_DATA, this);
    }

    /**
     * Submit clicks reported by the adapter are not acted on here.
     */
    @Override
    public void onClickChanged(String s, int i) {
    }
}
