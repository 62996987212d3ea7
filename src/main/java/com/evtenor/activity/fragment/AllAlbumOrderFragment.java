/*
 * Shows every album order in a paged list, with an empty-state panel when there are none. onResume
 * requests the first page through AlbumOrderListManager, and replies come back as events to
 * update. The first non-empty page after a resume replaces orderList; later pages from load-more
 * are appended, using the last loaded order id as the cursor. Status changes from the adapter's
 * submit button go out through ChangeAlbumOrderStatusParse, and a USER_ALL_ALBUM_CHANGE event
 * updates the matching row in place. orderList, isFirst and fromOrderId are the state these paths
 * share.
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

/**
 * 相册订单全部订单界面
 */
public class AllAlbumOrderFragment extends HFBaseFragment implements EventUpdateListener, AlbumOrderListAdapter.onSubmitClickListener {
    private String TAG = getClass().getSimpleName();
    private MyListView albumOrderNfl;
    private LinearLayout orderListLl, noDataLl;
    private AlbumOrderListAdapter mAdapter;
    private ImageView noDataIv;
    private TextView noDataTv;
    private List<AlbumOrderItemModel> orderList = new ArrayList<>();
    private DecimalFormat df = new DecimalFormat("######0.00");
    private AlbumOrderListManager mManager;
    private RefreshLayout refreshLayout;
    private String fromOrderId;
    /**
     * Status filter passed with every list request; initData adds a single 0 to it.
     */
    private List<Integer> orderStatus = new ArrayList<>();
    private ChangeAlbumOrderStatusParse mChangeAlbumOrderStatusParse;
    private GetAlbumOrderListParse mGetAlbumOrderListParse;
    /**
     * True until the first non-empty page arrives after each onResume. It tells update whether to
     * replace the list or append to it.
     */
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_order, null);
        // initViews runs here, before onActivityCreated calls initData. So the listeners and
        // mManager already exist when onResume makes the first request.
        initViews(view);
        return view;
    }

    @Override
    public void initData() {
        mChangeAlbumOrderStatusParse = ChangeAlbumOrderStatusParse.getInstance(getActivity());
        orderStatus.add(0);
    }

    @Override
    public void initViews(View view) {
        EventCenter.addEventUpdateListener(Source.ALBUM_ALL_ORDER_LIST_RETURN, this);
        EventCenter.addEventUpdateListener(Source.USER_ALL_ALBUM_CHANGE, this);
        EventCenter.addEventUpdateListener(Source.ALBUM_ALL_ORDER_LIST_NO_DATA, this);
        albumOrderNfl = (MyListView) view.findViewById(R.id.lv_album_order);
        orderListLl = (LinearLayout) view.findViewById(R.id.ll_order_list);
        noDataLl = (LinearLayout) view.findViewById(R.id.ll_no_data);
        // Starts with the empty panel shown; the first non-empty page hides it.
        noDataLl.setVisibility(View.VISIBLE);
        noDataIv = (ImageView) view.findViewById(R.id.iv_no_data);
        noDataTv = (TextView) view.findViewById(R.id.tv_no_data);
        noDataTv.setText("您还没有相关订单");
        // The fragment passes itself as the submit listener, so adapter clicks arrive at
        // onClickChanged.
        mAdapter = new AlbumOrderListAdapter(getActivity(), 1, this);
        mManager = AlbumOrderListManager.getInstance(HFApplication.getContext());
        /**
         * 刷新控件
         */
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        //设置 Footer 为 球脉冲 样式
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        // Pull-to-refresh is off. Fresh data comes only from onResume, and this layout only loads
        // more.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // With nothing loaded there is no cursor, so no request is made. The footer is
                // still closed after 2000 ms in either case.
                if (!orderList.isEmpty()) {
                    /**
                     * 获取上拉加载的最后一条订单的Id
                     */
                    fromOrderId = orderList.get(orderList.size() - 1).getOrderId();
                    mManager.getOrderList(1, fromOrderId, 0, orderStatus);
                }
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
            case Source.ALBUM_ALL_ORDER_LIST_RETURN:
                final List<AlbumOrderItemModel> dataList = (List<AlbumOrderItemModel>) event.getObject();
                Log.e(TAG, "orderList.size()===" + orderList.size());
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page changes nothing here. The empty panel is shown only
                        // through ALBUM_ALL_ORDER_LIST_NO_DATA.
                        if (dataList.size() != 0) {
                            if (isFirst) {
                                if (noDataLl.getVisibility() == View.VISIBLE) {
                                    noDataLl.setVisibility(View.GONE);
                                    albumOrderNfl.setVisibility(View.VISIBLE);
                                }
                                // Clearing drops orders left over from before the last resume, so
                                // returning to the fragment shows a fresh first page rather than
                                // duplicates.
                                orderList.clear();
                                orderList.addAll(dataList);
                                mAdapter.setList(orderList);
                                // The adapter is attached only once; later pages just notify it.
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
            case Source.USER_ALL_ALBUM_CHANGE:
                final AlbumOrderStatusModel object = (AlbumOrderStatusModel) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Linear search by order id; only the first match is updated.
                        int index = -1;
                        for (int i = 0; i < orderList.size(); i++) {
                            if (orderList.get(i).getOrderId().equals(object.getOrderId())) {
                                index = i;
                                break;
                            }
                        }
                        //列表中没有该订单时不处理
                        if (index < 0) {
                            return;
                        }
                        final AlbumOrderItemModel model = orderList.get(index);
                        if (model != null) {
                            // The lookup and status update run on the UI thread, which also
                            // puts the same object back and redraws.
                            model.setOrderStatus(object.getOrderStatus());
                            orderList.set(index, model);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            case Source.ALBUM_ALL_ORDER_LIST_NO_DATA:
                // The empty panel is shown only when nothing has been loaded. A no-data reply to a
                // load-more request therefore leaves the existing orders visible.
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
        // Resetting isFirst to true and the cursor to an empty string makes the next reply replace
        // the list instead of appending to it.
        isFirst = true;
        fromOrderId = "";
        mManager.getOrderList(1, fromOrderId, 0, orderStatus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the three listeners added in initViews.
        EventCenter.removeListener(Source.ALBUM_ALL_ORDER_LIST_RETURN, this);
        EventCenter.removeListener(Source.USER_ALL_ALBUM_CHANGE, this);
        EventCenter.removeListener(Source.ALBUM_ALL_ORDER_LIST_NO_DATA, this);
    }

    @Override
    public void onClickChanged(String orderId, int status) {
        // Forwards the adapter's click with the fixed arguments 0 and 1. This method does not
        // touch orderList; rows change only when a USER_ALL_ALBUM_CHANGE event arrives.
        mChangeAlbumOrderStatusParse.changeAlbumOrderStatus(orderId, status, 0, 1);
    }
}
