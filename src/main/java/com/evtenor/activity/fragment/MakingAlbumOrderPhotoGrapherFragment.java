/*
 * Lists the photographer's album orders for the statuses in orderStatus, pages them with
 * load-more, and patches a row when a status-change event names its order. initViews registers the
 * fragment with EventCenter for three sources, and onResume asks AlbumOrderListManager for the
 * first page. Replies come back through update, which moves to the UI thread via HFApplication
 * before it touches orderList, the adapter or the no-data layout. The isFirst flag, set in
 * onResume and cleared after the first non-empty page, decides whether a page replaces or extends
 * orderList. Adapter taps reach onClickChanged, and onDestroy removes the three listeners.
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
import com.evtenor.adapter.AlbumOrderListPhotoGrapherAdapter;
import com.evtenor.dao.AlbumOrderListManager;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.ChangeAlbumOrderStatusParse;
import com.evtenor.event.parse.GetAlbumOrderListParse;
import com.evtenor.model.AlbumOrderItemModel;
import com.evtenor.model.AlbumOrderStatusModel;
import com.evtenor.view.MyListView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册订单制作中
 */
public class MakingAlbumOrderPhotoGrapherFragment extends HFBaseFragment implements EventUpdateListener, AlbumOrderListPhotoGrapherAdapter.onSubmitClickListener{
    private String TAG = this.getClass().getSimpleName();
    /* 相册订单下拉刷新*/
    private RefreshLayout refreshLayout;
    /* 相册订单list*/
    private MyListView albumOrderNfl;
    /* 相册订单list布局 */
    private LinearLayout orderListLl;
    /*相册订单数据*/
    private List<AlbumOrderItemModel> orderList = new ArrayList<>();
    /**
     * Built in initViews and attached to the list view only when the first non-empty page arrives;
     * every later change reaches the screen through notifyDataSetChanged.
     */
    private AlbumOrderListPhotoGrapherAdapter mAdapter;
    /* 相册订单列表管理类*/
    private AlbumOrderListManager mManager;
    private DecimalFormat df = new DecimalFormat("######0.00");
    /* 相册订单状态管理*/
    private GetAlbumOrderListParse mGetAlbumOrderListParse;
    /**
     * Set in initData, which runs from onActivityCreated, so onClickChanged depends on that step
     * having run first.
     */
    private ChangeAlbumOrderStatusParse mChangeAlbumOrderStatusParse;
    /* 无数据显示图片*/
    private ImageView noDataIv;
    /*无数据显示文字*/
    private TextView noDataTv;
    /* 无数据布局*/
    private LinearLayout noDataLl;
    /* 相册订单fromOrderId*/
    private String fromOrderId;
    /*查询的订单状态*/
   private List<Integer> orderStatus = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_order, null);
        initViews(view);
        return view;
    }

    @Override
    public void initData() {
        // Runs after onCreateView, so the views and mManager from initViews already exist here.
        mChangeAlbumOrderStatusParse = ChangeAlbumOrderStatusParse.getInstance(getActivity());
        // 4 is the only status added here, and this list is passed unchanged to every getOrderList
        // call, from onResume and from load-more alike.
        orderStatus.add(4);
    }

    @Override
    public void initViews(View view) {
        // 182: 订单列表数据, 171: 订单状态变更, 187: 订单列表无数据
        EventCenter.addEventUpdateListener(Source.PHOTOGRAPHER_ALBUM_MAKING_ORDER_LIST_RETURN, this);
        EventCenter.addEventUpdateListener(Source.PHOTOGRAPHER_MAKING_ALBUM_CHANGE, this);
        EventCenter.addEventUpdateListener(Source.PHOTOGRAPHER_ALBUM_MAKING_ORDER_LIST_NO_DATA, this);
        albumOrderNfl = (MyListView) view.findViewById(R.id.lv_album_order);
        orderListLl = (LinearLayout) view.findViewById(R.id.ll_order_list);
        noDataLl = (LinearLayout) view.findViewById(R.id.ll_no_data);
        // The no-data layout starts visible and is hidden only once the first non-empty page
        // arrives.
        noDataLl.setVisibility(View.VISIBLE);
        noDataIv = (ImageView) view.findViewById(R.id.iv_no_data);
        noDataTv = (TextView) view.findViewById(R.id.tv_no_data);
        noDataTv.setText("您还没有相关订单");
        // Passing this fragment as the click listener sends adapter taps to onClickChanged.
        mAdapter = new AlbumOrderListPhotoGrapherAdapter(getActivity(), 2, this);
        mManager = AlbumOrderListManager.getInstance(HFApplication.getContext());
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        // Pull-down refresh is off, so a fresh first page is requested only by onResume.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The last loaded order's id is the cursor for the next page; with an empty list
                // no request is sent.
                if (!orderList.isEmpty()) {
                    fromOrderId = orderList.get(orderList.size() - 1).getOrderId();
                    mManager.getOrderList(2, fromOrderId, 2, orderStatus);
                }
                // Stops the footer animation after a 2000 ms delay whether or not a request was
                // sent or answered, since the reply arrives separately through update.
                refreshlayout.finishLoadmore(2000);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }
    /*第一次跳转到该页面*/
    private boolean isFirst = true;
    @Override
    public void update(Event event) {
        short eventId = event.getId();
        switch (eventId) {
            case Source.PHOTOGRAPHER_ALBUM_MAKING_ORDER_LIST_RETURN:
                final List<AlbumOrderItemModel> dataList = (List<AlbumOrderItemModel>) event.getObject();
                Log.e(TAG, "orderList.size()===" + orderList.size());
                // An empty dataList passes through this runnable without effect; emptiness is
                // handled by the separate no-data event.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /** 若第一页，则替换列表数据，若非第一页，则追加数据**/
                        if (dataList.size() != 0) {
                            if (isFirst) {
                                if (noDataLl.getVisibility() == View.VISIBLE) {
                                    noDataLl.setVisibility(View.GONE);
                                    albumOrderNfl.setVisibility(View.VISIBLE);
                                }
                                orderList.clear();
                                orderList.addAll(dataList);
                                mAdapter.setList(orderList);
                                // Guarded so the adapter is set on the list view once; later first
                                // pages after a resume only call setList and notify.
                                if (albumOrderNfl.getAdapter() == null) {
                                    albumOrderNfl.setAdapter(mAdapter);
                                }
                                mAdapter.notifyDataSetChanged();
                                isFirst = false;
                            } else {
                                // Later pages only append and notify; setList is called on the
                                // first page alone.
                                orderList.addAll(dataList);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                break;
            case Source.PHOTOGRAPHER_MAKING_ALBUM_CHANGE:
                // The event object is cast to the status model; only its orderId and orderStatus
                // are read.
                final AlbumOrderStatusModel statusModel = (AlbumOrderStatusModel) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int position = -1;
                        // Orders are matched by orderId; an id not in this list leaves position at -1,
                        // and the return below skips the UI work.
                        for (int i = 0; i < orderList.size(); i++) {
                            // Uses a linear search, and the first match wins if an id appears more
                            // than once.
                            if (orderList.get(i).getOrderId().equals(statusModel.getOrderId())) {
                                position = i;
                                break;
                            }
                        }
                        if (position < 0) {
                            return;
                        }
                        final AlbumOrderItemModel model = orderList.get(position);
                        if (model != null) {
                            // The lookup, status change, list update and refresh all run on the
                            // UI thread.
                            model.setOrderStatus(statusModel.getOrderStatus());
                            orderList.set(position, model);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            case Source.PHOTOGRAPHER_ALBUM_MAKING_ORDER_LIST_NO_DATA:
                // An empty first page after onResume drops the old rows; otherwise the no-data
                // layout is shown only while nothing is loaded, so rows already on screen stay visible.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: three rows remain from before a resume, so isFirst is true and
                        // the no-data reply clears them and shows the no-data layout; after a
                        // load-more, isFirst is false and the three rows stay.
                        if (isFirst && orderList.size() != 0) {
                            orderList.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                        if(orderList.size()==0){
                            if (noDataLl.getVisibility()==View.GONE) {
                                noDataLl.setVisibility(View.VISIBLE);
                                albumOrderNfl.setVisibility(View.GONE);
                            }
                        }
                    }
                });

                break;

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset so the next list reply replaces orderList rather than appending to rows kept from
        // the last visit.
        isFirst = true;
        fromOrderId = "";
        // Runs on every resume, so returning to the fragment reloads the first page.
        mManager.getOrderList(2, fromOrderId, 2, orderStatus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the three registrations in initViews.
        EventCenter.removeListener(Source.PHOTOGRAPHER_ALBUM_MAKING_ORDER_LIST_RETURN, this);
        EventCenter.removeListener(Source.PHOTOGRAPHER_MAKING_ALBUM_CHANGE, this);
        EventCenter.removeListener(Source.PHOTOGRAPHER_ALBUM_MAKING_ORDER_LIST_NO_DATA, this);
    }

    /**点击事件回调**/
    @Override
    public void onClickChanged(String orderId, int orderStatus) {
        // Passes the tapped order's id and the status the adapter supplies; the two trailing
        // constants are sent as they stand.
        mChangeAlbumOrderStatusParse.changeAlbumOrderStatus(orderId, orderStatus, 4, 2);
    }
}
