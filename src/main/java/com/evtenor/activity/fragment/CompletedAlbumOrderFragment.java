/*
 * Shows the completed album orders in a paged list, fetching pages through AlbumOrderListManager
 * and receiving them as events. onCreateView builds the views and registers for the list-return
 * and no-data events. onActivityCreated then sets the status filter to 7, and each onResume resets
 * paging and asks for the first page, so the filter is in place before the first request. Replies
 * reach update, which replaces the list on the first non-empty page after a resume and appends the
 * pages that load-more fetches later. onDestroy removes both listeners.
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
import com.evtenor.view.MyListView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 已完成订单
 */

public class CompletedAlbumOrderFragment extends HFBaseFragment implements EventUpdateListener, AlbumOrderListAdapter.onSubmitClickListener {


    private String TAG = getClass().getSimpleName();

    private MyListView albumOrderNfl;
    private LinearLayout orderListLl;

    private GetAlbumOrderListParse mGetAlbumOrderListParse;
    private ChangeAlbumOrderStatusParse mChangeAlbumOrderStatusParse;

    /**
     * Backing list for the adapter; its last order supplies the cursor for the next page.
     */
    private List<AlbumOrderItemModel> orderList = new ArrayList<>();
    private AlbumOrderListAdapter mAdapter;

    private DecimalFormat df = new DecimalFormat("######0.00");

    private LinearLayout noDataLl;
    private ImageView noDataIv;
    private TextView noDataTv;

    private AlbumOrderListManager mManager;
    private RefreshLayout refreshLayout;

    /**
     * Cursor sent with each page request: empty for the first page, otherwise the id of the last
     * order shown.
     */
    private String formOrderId;
    /**
     * Status filter sent with every page request; initData sets it to the single value 7, which
     * onClickChanged also passes.
     */
    private List<Integer> status = new ArrayList<>();
    /**
     * True until the first non-empty page after a resume has been shown; it decides between
     * replacing and appending.
     */
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout parameters are not applied to the
        // root.
        View view = inflater.inflate(R.layout.fragment_album_order, null);
        initViews(view);
        return view;
    }

    @Override
    public void initData() {
        mChangeAlbumOrderStatusParse = ChangeAlbumOrderStatusParse.getInstance(getActivity());
        // Cleared before adding so a repeated initData on this instance leaves one entry, not two
        // sevens.
        status.clear();
        status.add(7);
    }

    @Override
    public void initViews(View view) {
        // Registered on each view creation and removed in onDestroy.
        EventCenter.addEventUpdateListener(Source.ALBUM_COMPLETED_ORDER_LIST_RETURN, this);
        EventCenter.addEventUpdateListener(Source.ALBUM_COMPLETED_ORDER_LIST_NO_DATA, this);

        albumOrderNfl = (MyListView) view.findViewById(R.id.lv_album_order);
        orderListLl = (LinearLayout) view.findViewById(R.id.ll_order_list);
        noDataLl = (LinearLayout) view.findViewById(R.id.ll_no_data);
        // The empty state starts visible and is hidden only when the first non-empty page arrives.
        noDataLl.setVisibility(View.VISIBLE);
        noDataIv = (ImageView) view.findViewById(R.id.iv_no_data);
        noDataTv = (TextView) view.findViewById(R.id.tv_no_data);
        noDataTv.setText("您还没有相关订单");
        mAdapter = new AlbumOrderListAdapter(getActivity(), 1, this);
        mManager = AlbumOrderListManager.getInstance(HFApplication.getContext());
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        // Only pull-up loading is enabled; the first page comes from the request in onResume.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // With nothing loaded there is no last order to use as a cursor, so the footer is
                // just closed.
                if (orderList.isEmpty()) {
                    refreshlayout.finishLoadmore(2000);
                    return;
                }
                // Example: with 8 orders shown, the eighth order's id is sent, and a non-empty
                // reply is appended after it in update.
                formOrderId = orderList.get(orderList.size() - 1).getOrderId();
                mManager.getOrderList(1, formOrderId, 4, status);
                // The footer closes 2000 ms later whether or not a page arrives; the reply updates
                // the list on its own.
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
            case Source.ALBUM_COMPLETED_ORDER_LIST_RETURN:
                final List<AlbumOrderItemModel> dataList = (List<AlbumOrderItemModel>) event.getObject();
                Log.e(TAG, "orderList.size()===" + orderList.size());
                // The list and views are changed only inside this Runnable, posted through the
                // application's runOnUiThread.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // An empty page changes nothing; the empty state is driven by the separate
                        // no-data event.
                        if (dataList.size() != 0) {

                            if (isFirst) {

                                if (noDataLl.getVisibility() == View.VISIBLE) {
                                    noDataLl.setVisibility(View.GONE);
                                    albumOrderNfl.setVisibility(View.VISIBLE);
                                }

                                // Clearing first makes the first page after a resume replace
                                // earlier rows, so returning to the screen does not duplicate
                                // them.
                                orderList.clear();
                                orderList.addAll(dataList);
                                mAdapter.setList(orderList);


                                // The adapter is attached once; later first pages reuse it and
                                // only refresh.
                                if (albumOrderNfl.getAdapter() == null) {
                                    albumOrderNfl.setAdapter(mAdapter);
                                }
                                mAdapter.notifyDataSetChanged();

                                isFirst = false;
                            } else {
                                // Appends call only notifyDataSetChanged, not setList again, so
                                // they count on the list handed to setList being this same object.
                                orderList.addAll(dataList);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                });
                break;
            case Source.ALBUM_COMPLETED_ORDER_LIST_NO_DATA:
                // The empty state is shown only when nothing is loaded, so a no-data reply to
                // load-more leaves the existing rows visible.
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
        // Resets paging so the reply to the request below counts as a first page and replaces the
        // list.
        isFirst = true;
        formOrderId = "";
        // Same arguments as load-more, 1 and 4 plus the filter, but with an empty cursor so the
        // list starts from the beginning.
        mManager.getOrderList(1, formOrderId, 4, status);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the two registrations in initViews so the destroyed fragment stops receiving
        // list events.
        EventCenter.removeListener(Source.ALBUM_COMPLETED_ORDER_LIST_RETURN, this);
        EventCenter.removeListener(Source.ALBUM_COMPLETED_ORDER_LIST_NO_DATA, this);

    }

    @Override
    public void onClickChanged(String orderId, int orderStatus) {
        // Forwards the clicked order and its status with 7 and 1, the same values this fragment
        // uses as its status filter and as the first argument of its page requests.
        mChangeAlbumOrderStatusParse.changeAlbumOrderStatus(orderId, orderStatus, 7, 1);
    }
}
