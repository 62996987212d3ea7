/*
 * Lists album orders filtered by the status values 5 and 6, loading them in pages through
 * AlbumOrderListManager into a list that has an empty-state panel. Each onResume restarts from the
 * first page. Replies arrive through update as a data event, which replaces the list while isFirst
 * is set and appends to it otherwise, or as a no-data event, which may show the empty panel. A
 * status-change event updates the matching order in place, and the adapter's submit button calls
 * onClickChanged, which asks ChangeAlbumOrderStatusParse to change that order's status.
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
import com.evtenor.adapter.AlbumOrderListAdapter;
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

public class MakingAlbumOrderFragment extends HFBaseFragment implements EventUpdateListener, AlbumOrderListAdapter.onSubmitClickListener {

    private String TAG = getClass().getSimpleName();
    private MyListView albumOrderNfl;
    private ChangeAlbumOrderStatusParse mChangeAlbumOrderStatusParse;
    private AlbumOrderListAdapter mAdapter;
    private GetAlbumOrderListParse mGetAlbumOrderListParse;
    /**
     * Shared with mAdapter through setList; the order id of its last element is the cursor for the
     * next page.
     */
    private List<AlbumOrderItemModel> orderList = new ArrayList<>();
    private DecimalFormat df = new DecimalFormat("######0.00");
    private LinearLayout orderListLl, noDataLl;
    private ImageView noDataIv;
    private TextView noDataTv;
    private RefreshLayout refreshLayout;
    /**
     * Status filter sent with every getOrderList call and filled in initData.
     */
    private List<Integer> orderStatus = new ArrayList<>();
    /**
     * Paging cursor, reset in onResume and set from the last loaded order before each load-more
     * request.
     */
    private String fromOrderId;
    /**
     * Set in onResume so the next data reply replaces the list instead of appending to it; cleared
     * after the first non-empty reply.
     */
    private boolean isFirst = true;
    private AlbumOrderListManager mManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_order, null);
        initViews(view);
        return view;
    }

    @Override
    public void initData() {
        mChangeAlbumOrderStatusParse = ChangeAlbumOrderStatusParse.getInstance(getActivity());

        // initData runs from onActivityCreated, which comes before onResume sends the first query,
        // so the filter is filled by then.
        orderStatus.add(5);
        orderStatus.add(6);
    }

    @Override
    public void initViews(View view) {
        // Registered in initViews, which onCreateView calls, so the listeners exist before
        // onResume sends the first query.
        EventCenter.addEventUpdateListener(Source.ALBUM_UN_TAKE_ORDER_LIST_RETURN, this);
        EventCenter.addEventUpdateListener(Source.ALBUM_UN_TAKE_ORDER_LIST_NO_DATA, this);
        EventCenter.addEventUpdateListener(Source.USER_RECVING_ALBUM_CHANGE, this);

        albumOrderNfl = (MyListView) view.findViewById(R.id.lv_album_order);

        orderListLl = (LinearLayout) view.findViewById(R.id.ll_order_list);
        noDataLl = (LinearLayout) view.findViewById(R.id.ll_no_data);
        noDataLl.setVisibility(View.VISIBLE);
        noDataIv = (ImageView) view.findViewById(R.id.iv_no_data);
        noDataTv = (TextView) view.findViewById(R.id.tv_no_data);
        noDataTv.setText("您还没有相关订单");
        // This fragment is the adapter's submit listener, so row actions come back through
        // onClickChanged.
        mAdapter = new AlbumOrderListAdapter(getActivity(), 1, this);
        mManager = AlbumOrderListManager.getInstance(HFApplication.getContext());

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        // Pull-to-refresh is disabled, leaving the load-more footer as the only way to fetch more
        // orders.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Paging continues from the last loaded order id. With none loaded there is
                // nothing to continue from, so no request is made.
                if (orderList.size() > 0) {
                    fromOrderId = orderList.get(orderList.size() - 1).getOrderId();
                    mManager.getOrderList(1, fromOrderId, 3, orderStatus);
                }
                // The footer closes after a 2000 ms delay even when no request was made.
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
            case Source.ALBUM_UN_TAKE_ORDER_LIST_RETURN:
                final List<AlbumOrderItemModel> dataList = (List<AlbumOrderItemModel>) event.getObject();
                // Logs the list size before this page is added.
                Log.e(TAG, "orderList.size()===" + orderList.size());
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page is ignored here, and emptiness is handled by
                        // ALBUM_UN_TAKE_ORDER_LIST_NO_DATA instead.
                        if (dataList.size() != 0) {
                            // On the first reply after onResume, the list is cleared and refilled
                            // so that returning to the screen does not duplicate orders, and the
                            // adapter is attached only once; later replies append to the same
                            // list.
                            if (isFirst) {
                                if (noDataLl.getVisibility() == View.VISIBLE) {
                                    noDataLl.setVisibility(View.GONE);
                                    albumOrderNfl.setVisibility(View.VISIBLE);
                                }
                                orderList.clear();
                                orderList.addAll(dataList);
                                mAdapter.setList(orderList);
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

            case Source.ALBUM_UN_TAKE_ORDER_LIST_NO_DATA:
                // The empty panel is shown when the first query after onResume is empty or no
                // orders are loaded, so an empty later page keeps the current list.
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

            case Source.USER_RECVING_ALBUM_CHANGE:
                final AlbumOrderStatusModel statusModel = (AlbumOrderStatusModel) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Linear search by order id; the index stays at -1 when no loaded order
                        // matches.
                        int indexOf = -1;
                        for (int i = 0; i < orderList.size(); i++) {
                            if (orderList.get(i).getOrderId().equals(statusModel.getOrderId())) {
                                indexOf = i;
                                break;
                            }
                        }
                        // the changed order is not in this list
                        if (indexOf < 0) {
                            return;
                        }
                        final AlbumOrderItemModel model = orderList.get(indexOf);
                        if (model != null) {
                            // The lookup and the status change run on the UI thread, where the
                            // list is changed; the set() puts back the same object and redraws.
                            model.setOrderStatus(statusModel.getOrderStatus());
                            orderList.set(indexOf, model);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isFirst = true;
        fromOrderId = "";
        // Each resume reloads the first page, using the same fixed arguments as load-more but
        // starting from the reset cursor.
        mManager.getOrderList(1, fromOrderId, 3, orderStatus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the three ids registered in initViews.
        EventCenter.removeListener(Source.ALBUM_UN_TAKE_ORDER_LIST_RETURN, this);
        EventCenter.removeListener(Source.ALBUM_UN_TAKE_ORDER_LIST_NO_DATA, this);
        EventCenter.removeListener(Source.USER_RECVING_ALBUM_CHANGE, this);
    }

    @Override
    public void onClickChanged(String orderId, int status) {
        // Forwards the row's order id and the chosen status with the fixed arguments 6 and 1; the
        // row changes only when a later USER_RECVING_ALBUM_CHANGE event arrives for that order.
        mChangeAlbumOrderStatusParse.changeAlbumOrderStatus(orderId, status, 6, 1);
    }
}
