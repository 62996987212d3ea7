/*
 * Shows a photographer's album orders as a list that grows when the user scrolls to the bottom.
 * onResume resets the paging state and asks AlbumOrderListManager for the first page. Results come
 * back as events to update, which moves work onto the UI thread. There the first non-empty page
 * replaces the list and later pages are appended. Status-change events rewrite the matching row,
 * and the adapter's submit clicks go to ChangeAlbumOrderStatusParse. The three event sources are
 * registered in initViews and removed in onDestroy.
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
 * @class: AllAlbumOrderPhotoGrapherFragment
 * @description : 摄影师相册订单列表
 */
public class AllAlbumOrderPhotoGrapherFragment extends HFBaseFragment implements EventUpdateListener,
        AlbumOrderListPhotoGrapherAdapter.onSubmitClickListener {
    private LinearLayout orderListLl;
    private LinearLayout noDataLl;
    private MyListView albumOrderNfl;
    private RefreshLayout refreshLayout;
    private ImageView noDataIv;
    private TextView noDataTv;
    private AlbumOrderListManager mManager;
    private GetAlbumOrderListParse mGetAlbumOrderListParse;
    private AlbumOrderListPhotoGrapherAdapter mAdapter;
    private String TAG = getClass().getSimpleName();
    /**
     * The one backing list given to the adapter through setList. Pages are added to it in place,
     * and every clear, add or set in this class runs inside a runOnUiThread block.
     */
    private List<AlbumOrderItemModel> orderList = new ArrayList<>();
    private DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Paging cursor: empty on resume, then set to the id of the last loaded order before each
     * load-more request.
     */
    private String fromOrderId;
    /**
     * Status filter sent with every list request; initData fills it with a single 0.
     */
    private List<Integer> orderStatus = new ArrayList<>();
    /**
     * While true, the next non-empty result replaces the list instead of extending it. onResume
     * sets it, and the first non-empty page clears it, so an empty first page keeps it true.
     */
    private boolean isFirst = true;
    private ChangeAlbumOrderStatusParse mChangeAlbumOrderStatusParse;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_order, null);
        initViews(view);
        return view;
    }

    @Override
    public void initData() {
        // initData runs from onActivityCreated, which comes before onResume, so the filter already
        // holds its entry when the first request goes out.
        mChangeAlbumOrderStatusParse = ChangeAlbumOrderStatusParse.getInstance(getActivity());
        orderStatus.add(0);
    }

    @Override
    public void initViews(View view) {
        // Registration happens whenever a view is built; onDestroy removes all three sources.
        EventCenter.addEventUpdateListener(Source.PHOTOGRAPHER_ALBUM_ALL_ORDER_LIST_RETURN, this);
        EventCenter.addEventUpdateListener(Source.PHOTOGRAPHER_ALL_ALBUM_CHANGE, this);
        EventCenter.addEventUpdateListener(Source.PHOTOGRAPHER_ALBUM_ALL_ORDER_LIST_NO_DATA, this);
        albumOrderNfl = (MyListView) view.findViewById(R.id.lv_album_order);
        orderListLl = (LinearLayout) view.findViewById(R.id.ll_order_list);
        noDataLl = (LinearLayout) view.findViewById(R.id.ll_no_data);
        // The empty-state panel shows by default until a non-empty page hides it.
        noDataLl.setVisibility(View.VISIBLE);
        noDataIv = (ImageView) view.findViewById(R.id.iv_no_data);
        noDataTv = (TextView) view.findViewById(R.id.tv_no_data);
        noDataTv.setText("您还没有相关订单");
        // The fragment passes itself as the submit listener. The adapter is only attached to the
        // list when the first data arrives.
        mAdapter = new AlbumOrderListPhotoGrapherAdapter(getActivity(), 2, this);
        mManager = AlbumOrderListManager.getInstance(HFApplication.getContext());
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        //设置 Footer 为 球脉冲样式
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        // Pull-down refresh is off, so bottom load-more is the only gesture that fetches data.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // With nothing loaded there is no last order id to page from, so the footer closes
                // at once.
                if (orderList.isEmpty()) {
                    refreshlayout.finishLoadmore(0);
                    return;
                }
                // The id of the final loaded row becomes the cursor. For example, if the last
                // row's id is "A20", the request carries "A20" with the same other arguments as
                // onResume. The footer is closed after 2000 ms whether or not the page has
                // arrived.
                fromOrderId = orderList.get(orderList.size() - 1).getOrderId();
                mManager.getOrderList(2, fromOrderId, 0, orderStatus);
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
        short messageCode = event.getId();
        switch (messageCode) {
            case Source.PHOTOGRAPHER_ALBUM_ALL_ORDER_LIST_RETURN:
                final List<AlbumOrderItemModel> dataList = (List<AlbumOrderItemModel>) event.getObject();
                Log.e(TAG, "orderList.size()===" + orderList.size());
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page changes nothing here; showing the empty state is left to
                        // the NO_DATA event.
                        if (dataList.size() != 0) {
                            if (isFirst) {
                                if (noDataLl.getVisibility() == View.VISIBLE) {
                                    noDataLl.setVisibility(View.GONE);
                                    albumOrderNfl.setVisibility(View.VISIBLE);
                                }
                                // Clearing first keeps rows from before a resume from appearing
                                // twice when the first page reloads.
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
                                // The adapter already holds orderList, so appending and notifying
                                // is enough to show the new rows.
                                orderList.addAll(dataList);
                                mAdapter.notifyDataSetChanged();
                            }

                        }
                    }
                });
                break;

            case Source.PHOTOGRAPHER_ALL_ALBUM_CHANGE:
                final AlbumOrderStatusModel statusModel = (AlbumOrderStatusModel) event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Linear search by order id. If the order is not loaded, position stays -1
                        // and the event is ignored.
                        int position = -1;
                        for (int i = 0; i < orderList.size(); i++) {
                            if (orderList.get(i).getOrderId().equals(statusModel.getOrderId())) {
                                position = i;
                                break;
                            }
                        }
                        Log.e(TAG, "position====" + position);
                        final AlbumOrderItemModel model = position >= 0 ? orderList.get(position) : null;
                        if (model != null) {
                            // The lookup, the status write and the redraw all run on the UI
                            // thread, where the list is changed.
                            model.setOrderStatus(statusModel.getOrderStatus());
                            orderList.set(position, model);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
                break;

            case Source.PHOTOGRAPHER_ALBUM_ALL_ORDER_LIST_NO_DATA:
                // The empty panel appears only when nothing is loaded. A no-data reply to a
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


            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the cursor and isFirst makes the reply to this request replace the list rather
        // than append to it.
        isFirst = true;
        fromOrderId = "";
        mManager.getOrderList(2, fromOrderId, 0, orderStatus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.PHOTOGRAPHER_ALBUM_ALL_ORDER_LIST_RETURN, this);
        EventCenter.removeListener(Source.PHOTOGRAPHER_ALL_ALBUM_CHANGE, this);
        EventCenter.removeListener(Source.PHOTOGRAPHER_ALBUM_ALL_ORDER_LIST_NO_DATA, this);

    }

    @Override
    public void onClickChanged(String mOrderId, int status) {
        // The adapter's click hands over an order id and its new status. The call adds the same
        // fixed trailing arguments that accompany list requests.
        mChangeAlbumOrderStatusParse.changeAlbumOrderStatus(mOrderId, status, 0, 2);
    }
}
