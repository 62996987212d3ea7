/*
 * Shows a paged list of album orders, requested through AlbumOrderListManager with a status filter
 * holding 5 and 6, and lets a row click ask ChangeAlbumOrderStatusParse to change an order's
 * status. onCreateView builds the views and registers the three listeners, onActivityCreated
 * rebuilds the filter and gets the parser, and each onResume requests the first page again with an
 * empty cursor. update posts every change to orderList, the adapter and the empty view to the UI
 * thread. The isFirst flag decides whether a page replaces or extends the rows, and a
 * status-change event edits the matching row in place by order id.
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

public class SendingAlbumOrderPhotoGrapherFragment extends HFBaseFragment implements EventUpdateListener,AlbumOrderListPhotoGrapherAdapter.onSubmitClickListener {

    private String TAG = getClass().getSimpleName();
    private MyListView albumOrderNfl;
    private LinearLayout orderListLl;

    private LinearLayout noDataLl;
    private ImageView noDataIv;
    private TextView noDataTv;
    private GetAlbumOrderListParse mGetAlbumOrderListParse;
    private ChangeAlbumOrderStatusParse mChangeAlbumOrderStatusParse;
    private AlbumOrderListManager mManager;
    private AlbumOrderListPhotoGrapherAdapter mAdapter;
    /**
     * Rows shown by the adapter; its last element supplies the load-more cursor, and its size
     * drives the empty-state and load-more shortcuts.
     */
    private List<AlbumOrderItemModel> orderList = new ArrayList<AlbumOrderItemModel>();
    private DecimalFormat df = new DecimalFormat("######0.00");
    private String fromOrderId;
    /**
     * Status filter sent with every request; initData fills it before the first request is made
     * from onResume.
     */
    private List<Integer> orderStatus = new ArrayList<Integer>();
    /**
     * True from each onResume until a non-empty page arrives; while true, the next page replaces
     * orderList instead of being appended to it.
     */
    private boolean isFirst = true;
    private RefreshLayout refreshLayout;

    /**
     * initViews runs from here, so the listeners and mManager are set before onActivityCreated and
     * onResume use them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 解析布局文件为指定布局
        View view = inflater.inflate(R.layout.fragment_album_order, null);

        // 初始化组件
        initViews(view);
        // 返回该布局
        return view;
    }

    @Override
    public void initData() {
        mChangeAlbumOrderStatusParse = ChangeAlbumOrderStatusParse.getInstance(getActivity());
        // Clearing first keeps the filter at exactly [5, 6] if onActivityCreated runs again on the
        // same instance.
        orderStatus.clear();
        orderStatus.add(5);
        orderStatus.add(6);
    }

    @Override
    public void initViews(View view) {
        // All three ids are routed to update and are removed again in onDestroy.
        EventCenter.addEventUpdateListener(Source.PHOTOGRAPHER_ALBUM_SENDING_ORDER_LIST_RETURN, this);
        EventCenter.addEventUpdateListener(Source.PHOTOGRAPHER_SENDING_ALBUM_CHANGE, this);
        EventCenter.addEventUpdateListener(Source.PHOTOGRAPHER_ALBUM_SENDING_ORDER_LIST_NO_DATA, this);
        albumOrderNfl = (MyListView) view.findViewById(R.id.lv_album_order);
        orderListLl = (LinearLayout) view.findViewById(R.id.ll_order_list);

        noDataLl = (LinearLayout) view.findViewById(R.id.ll_no_data);
        // The empty view starts visible and stays until the first non-empty page arrives.
        noDataLl.setVisibility(View.VISIBLE);
        noDataIv = (ImageView) view.findViewById(R.id.iv_no_data);
        noDataTv = (TextView) view.findViewById(R.id.tv_no_data);
        noDataTv.setText("您还没有相关订单");

        // The adapter is not attached to the list here; update attaches it on the first non-empty
        // page. This fragment receives its row clicks through onClickChanged.
        mAdapter = new AlbumOrderListPhotoGrapherAdapter(getActivity(),2,this);
        mManager = AlbumOrderListManager.getInstance(HFApplication.getContext());

        refreshLayout = (RefreshLayout)view.findViewById(R.id.refreshLayout);

        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        // Pull-to-refresh is off; only the footer's load-more is used, and a full reload happens
        // on onResume.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // With no rows there is no cursor, so the footer is closed at once and no request
                // is sent.
                if(orderList.size() == 0){
                    refreshlayout.finishLoadmore(0);
                    return;
                }
                // Example: with 10 rows loaded, the id of orderList.get(9) becomes the cursor for
                // the next page.
                fromOrderId = orderList.get(orderList.size()-1).getOrderId();
                mManager.getOrderList(2,fromOrderId, 3, orderStatus);
                // The footer closes after 2000 ms whatever the response; the page itself comes
                // later through update.
                refreshlayout.finishLoadmore(2000);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * Events may arrive on another thread, so all changes to orderList and the views are posted to
     * the UI thread.
     */
    @Override
    public void update(final Event event) {
        final short id = event.getId();
        switch (id) {
            case Source.PHOTOGRAPHER_ALBUM_SENDING_ORDER_LIST_RETURN:
                final List<AlbumOrderItemModel> dataList = (List<AlbumOrderItemModel>) event.getObject();
                Log.e(TAG,"orderList.size()===" + orderList.size());
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // An empty page changes nothing here, so isFirst keeps its value.
                        if(dataList.size() != 0){
                            if(isFirst){
                                if(noDataLl.getVisibility() == View.VISIBLE){
                                    noDataLl.setVisibility(View.GONE);
                                    albumOrderNfl.setVisibility(View.VISIBLE);
                                }
                                // Replacing rather than appending drops rows loaded before the
                                // last onResume, so a reload does not show them twice.
                                orderList.clear();
                                orderList.addAll(dataList);
                                mAdapter.setList(orderList);
                                // The adapter is attached only once, on the first non-empty page.
                                if(albumOrderNfl.getAdapter() == null) {
                                    albumOrderNfl.setAdapter(mAdapter);
                                }
                                mAdapter.notifyDataSetChanged();
                                isFirst = false;
                            }else {
                                // Later pages go after the rows already loaded, in arrival order.
                                orderList.addAll(dataList);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                break;
            // Unlike the first-page case, this never clears orderList, so rows already on screen
            // stay when the server reports no data.
            case Source.PHOTOGRAPHER_ALBUM_SENDING_ORDER_LIST_NO_DATA:
                // Checked on the UI thread, after pending page updates have run, so the empty
                // view shows only while nothing has been loaded.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(orderList.size() == 0){
                           if(noDataLl.getVisibility() == View.GONE){
                               noDataLl.setVisibility(View.VISIBLE);
                               albumOrderNfl.setVisibility(View.GONE);
                           }
                        }
                    }
                });
                break;

            case Source.PHOTOGRAPHER_SENDING_ALBUM_CHANGE:
                // The event carries one order's id and its new status.
                final AlbumOrderStatusModel albumOrderStatusModel = (AlbumOrderStatusModel)event.getObject();
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Linear search by order id, stopping at the first match; an order not
                        // among the loaded rows leaves index at -1, and the event is ignored.
                        int index = -1;
                        for(int i = 0;i < orderList.size();i++) {
                            if(orderList.get(i).getOrderId().equals(albumOrderStatusModel.getOrderId())) {
                                index = i;
                                break;
                            }
                        }
                        if(index < 0) {
                            return;
                        }
                        AlbumOrderItemModel model = orderList.get(index);
                        // A null row at the matched index is left unchanged, and no redraw
                        // happens.
                        if(model != null) {
                            // The status is written to the shared model on the UI thread; storing
                            // the same object back mainly triggers a redraw.
                            model.setOrderStatus(albumOrderStatusModel.getOrderStatus());
                            orderList.set(index, model);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts paging: the empty cursor asks for the first page, and isFirst makes
        // that page replace the current rows.
        isFirst = true;
        fromOrderId = "";
        mManager.getOrderList(2, fromOrderId, 3, orderStatus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters all three ids so that events arriving after destruction no longer reach this
        // fragment.
        EventCenter.removeListener(Source.PHOTOGRAPHER_ALBUM_SENDING_ORDER_LIST_RETURN, this);
        EventCenter.removeListener(Source.PHOTOGRAPHER_SENDING_ALBUM_CHANGE, this);
        EventCenter.removeListener(Source.PHOTOGRAPHER_ALBUM_SENDING_ORDER_LIST_NO_DATA, this);
    }

    @Override
    public void onClickChanged(String orderId, int adapterPosition) {
        // Forwards the clicked order id and its row position to the parser; the status result is
        // handled through event 170.
        mChangeAlbumOrderStatusParse.changeAlbumOrderStatus(orderId, adapterPosition, 5, 2);
    }
}
