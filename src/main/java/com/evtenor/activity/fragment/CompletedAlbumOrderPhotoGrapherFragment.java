/*
 * Lists the completed album orders on the photographer side. It uses
 * AlbumOrderListPhotoGrapherAdapter and separate photographer event ids, and passes 2 where the
 * user-side fragment passes 1. onCreateView builds the view and registers both listeners, and
 * onActivityCreated sets the status filter to 7 and creates the status-change parser. Each
 * onResume resets paging and requests the first page. update fills the shared orderList on the UI
 * thread, replacing it for the first non-empty page after a resume and appending the pages fetched
 * by pulling up the footer.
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
import com.evtenor.view.MyListView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 已完成订单（摄影师）
 */

public class CompletedAlbumOrderPhotoGrapherFragment extends HFBaseFragment implements EventUpdateListener, AlbumOrderListPhotoGrapherAdapter.onSubmitClickListener {


    private String TAG = getClass().getSimpleName();

    private MyListView albumOrderNfl;
    private LinearLayout orderListLl;


    private GetAlbumOrderListParse mGetAlbumOrderListParse;
    private ChangeAlbumOrderStatusParse mChangeAlbumOrderStatusParse;


    /**
     * Rows shown by the adapter; its last entry supplies the cursor for the next page.
     */
    private List<AlbumOrderItemModel> orderList = new ArrayList<>();
    private AlbumOrderListPhotoGrapherAdapter mAdapter;

    private DecimalFormat df = new DecimalFormat("######0.00");

    private LinearLayout noDataLl;
    private ImageView noDataIv;
    private TextView noDataTv;

    private AlbumOrderListManager mManager;
    private RefreshLayout refreshLayout;

    /**
     * Paging cursor: empty for a first page, otherwise the id of the last loaded order.
     */
    private String formOrderId;
    /**
     * Filter list sent with every page request; it holds only 7 once initData has run.
     */
    private List<Integer> status = new ArrayList<>();
    /**
     * Selects replace or append for the next non-empty page; it is reset on each resume.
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
        mChangeAlbumOrderStatusParse = ChangeAlbumOrderStatusParse.getInstance(getActivity());
        // Clearing keeps the filter at one entry if initData runs again for this instance.
        status.clear();
        status.add(7);
    }

    @Override
    public void initViews(View view) {
        // Separate photographer event ids keep these pages apart from the user-side completed
        // list.
        EventCenter.addEventUpdateListener(Source.PHOTOGRAPHER_ALBUM_COMPLETED_ORDER_LIST_RETURN, this);
        EventCenter.addEventUpdateListener(Source.PHOTOGRAPHER_ALBUM_COMPLETED_ORDER_LIST_NO_DATA, this);

        albumOrderNfl = (MyListView) view.findViewById(R.id.lv_album_order);
        orderListLl = (LinearLayout) view.findViewById(R.id.ll_order_list);
        noDataLl = (LinearLayout) view.findViewById(R.id.ll_no_data);
        // Stays visible until a non-empty page arrives.
        noDataLl.setVisibility(View.VISIBLE);
        noDataIv = (ImageView) view.findViewById(R.id.iv_no_data);
        noDataTv = (TextView) view.findViewById(R.id.tv_no_data);
        noDataTv.setText("您还没有相关订单");
        // Constructed with 2 and this fragment as the click listener, so button taps come back
        // through onClickChanged.
        mAdapter = new AlbumOrderListPhotoGrapherAdapter(getActivity(), 2, this);
        mManager = AlbumOrderListManager.getInstance(HFApplication.getContext());
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        // Pull-down refresh is off; fresh data comes from the request in onResume.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // No orders means no cursor, so the footer is closed without making a request.
                if (orderList.isEmpty()) {
                    refreshlayout.finishLoadmore(2000);
                    return;
                }
                // Example: after a first page of 4 orders, the fourth order's id is sent, and a
                // non-empty reply is appended after it.
                formOrderId = orderList.get(orderList.size() - 1).getOrderId();
                mManager.getOrderList(2, formOrderId, 4, status);
                // The footer closes after a 2000 ms delay whatever the reply, which reaches update
                // separately.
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
            case Source.PHOTOGRAPHER_ALBUM_COMPLETED_ORDER_LIST_RETURN:
                // Held in a final local so the posted Runnable can read this page.
                final List<AlbumOrderItemModel> dataList = (List<AlbumOrderItemModel>) event.getObject();
                Log.e(TAG, "orderList.size()===" + orderList.size());
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Empty pages are ignored here; the no-data event handles the empty state.
                        if (dataList.size() != 0) {

                            if (isFirst) {

                                // Switches from the empty state to the list only if the empty
                                // state is currently showing.
                                if (noDataLl.getVisibility() == View.VISIBLE) {
                                    noDataLl.setVisibility(View.GONE);
                                    albumOrderNfl.setVisibility(View.VISIBLE);
                                }

                                // Replaces rather than appends, so a resume does not add the first
                                // page a second time.
                                orderList.clear();
                                orderList.addAll(dataList);
                                mAdapter.setList(orderList);


                                // Attached on the first page only; later replacements just notify
                                // the same adapter.
                                if (albumOrderNfl.getAdapter() == null) {
                                    albumOrderNfl.setAdapter(mAdapter);
                                }
                                mAdapter.notifyDataSetChanged();

                                isFirst = false;
                            } else {
                                // Load-more page: appended after the existing rows without calling
                                // setList again.
                                orderList.addAll(dataList);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                });
                break;
            case Source.PHOTOGRAPHER_ALBUM_COMPLETED_ORDER_LIST_NO_DATA:
                // A no-data event while rows are shown, such as at the end of paging, leaves those
                // rows in place.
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
        // Makes the reply to the request below count as a first page.
        isFirst = true;
        formOrderId = "";
        // Same request as load-more but with an empty cursor, so it asks from the start.
        mManager.getOrderList(2, formOrderId, 4, status);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in initViews.
        EventCenter.removeListener(Source.PHOTOGRAPHER_ALBUM_COMPLETED_ORDER_LIST_RETURN, this);
        EventCenter.removeListener(Source.PHOTOGRAPHER_ALBUM_COMPLETED_ORDER_LIST_NO_DATA, this);

    }

    @Override
    public void onClickChanged(String orderId, int orderStatus) {
        // Passes the order id and status with 7 and 2, the filter value and the photographer
        // argument used for page requests.
        mChangeAlbumOrderStatusParse.changeAlbumOrderStatus(orderId, orderStatus, 7, 2);
    }
}
