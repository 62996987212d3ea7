/*
 * Shows a pageable list of album orders filtered by status codes 2 and 3, using the photographer
 * adapter and an empty-state panel. AlbumOrderListManager fetches pages, and update() receives
 * three events: a page of orders, a no-data reply, and a status change for a single order.
 * onResume resets paging and requests the first page. The load-more footer requests the next page
 * only when rows are already listed, using the last order's id as cursor. orderList is shared by
 * these handlers and the adapter, and isFirst chooses between replacing and appending.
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

public class UnSelectAlbumOrderPhotoGrapherFragment extends HFBaseFragment implements EventUpdateListener, AlbumOrderListPhotoGrapherAdapter.onSubmitClickListener{

    private String TAG = this.getClass().getSimpleName();

    private RefreshLayout refreshLayout;
    private LinearLayout orderListLl;
    private LinearLayout noDataLl;
    private MyListView albumOrderNfl;
    private TextView noDataTv;
    private ImageView noDataIv;

    private AlbumOrderListManager mManager;
    private AlbumOrderListPhotoGrapherAdapter mAdapter;
    private GetAlbumOrderListParse mGetAlbumOrderListParse;
    private ChangeAlbumOrderStatusParse mChangeAlbumOrderStatusParse;

    /**
     * Rows currently shown. Pages replace or extend it, status-change events edit items in place,
     * and an empty first page clears it.
     */
    private List<AlbumOrderItemModel> orderList = new ArrayList<>();
    private DecimalFormat df = new DecimalFormat("######0.00");

    /**
     * Paging cursor: empty for the first page, otherwise the id of the last listed order.
     */
    private String fromOrderId;
    /**
     * Status filter sent with every list request. Its codes are set in initData, which runs from
     * onActivityCreated and so before onResume's request.
     */
    private List<Integer> orderStatus = new ArrayList<>();
    /**
     * Set true by each onResume and left true after a no-data reply; while true, the next
     * non-empty page replaces orderList.
     */
    private boolean isFirst = true; //第一次加载

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_album_order, null);
        initViews(v);
        return v;
    }

    @Override
    public void initData() {
        mChangeAlbumOrderStatusParse = ChangeAlbumOrderStatusParse.getInstance(getActivity());
        // Clearing first means a repeated call still leaves exactly [2, 3].
        orderStatus.clear();
        orderStatus.add(2);
        orderStatus.add(3);
    }

    @Override
    public void initViews(View view) {

        // All three sources are registered while the view is built and removed together in
        // onDestroy.
        EventCenter.addEventUpdateListener(Source.PHOTOGRAPHER_ALBUM_UN_SELECT_PIC_ORDER_LIST_RETURN,this);
        EventCenter.addEventUpdateListener(Source.PHOTOGRAPHER_TAKING_ALBUM_CHANGE,this);
        EventCenter.addEventUpdateListener(Source.PHOTOGRAPHER_ALBUM_UN_SELECT_PIC_ORDER_LIST_NO_DATA,this);
        
        albumOrderNfl = (MyListView) view.findViewById(R.id.lv_album_order);
        orderListLl = (LinearLayout) view.findViewById(R.id.ll_order_list);
        noDataLl = (LinearLayout) view.findViewById(R.id.ll_no_data);
        // The empty panel starts visible; update() hides it only when a non-empty first page
        // arrives.
        noDataLl.setVisibility(View.VISIBLE);
        noDataIv = (ImageView) view.findViewById(R.id.iv_no_data);
        noDataTv = (TextView) view.findViewById(R.id.tv_no_data);
        noDataTv.setText("您还没有相关订单");
        // The adapter is created here but attached to the list view only when the first non-empty
        // page arrives.
        mAdapter = new AlbumOrderListPhotoGrapherAdapter(getActivity(), 2, UnSelectAlbumOrderPhotoGrapherFragment.this);
        mManager = AlbumOrderListManager.getInstance(HFApplication.getContext());

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        // Pull-down refresh is off, so the first page comes only from onResume and later pages
        // only from the load-more footer.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (orderList.isEmpty()) {
                    // With nothing listed there is no cursor, so the footer closes at once and no
                    // request is sent; the first page can only come from onResume.
                    refreshlayout.finishLoadmore(0);
                    return;
                }
                fromOrderId = orderList.get(orderList.size() - 1).getOrderId();
                // With orders A, B, C shown, the request carries fromOrderId C, and the reply is
                // appended after C.
                mManager.getOrderList(2, fromOrderId, 1, orderStatus);
                // The footer animation is closed after 2000 ms, whenever the reply event arrives.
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
        switch (event.getId()){
            case Source.PHOTOGRAPHER_TAKING_ALBUM_CHANGE:
                // The payload names one order and its new status; only the matching listed item is
                // changed.
                final AlbumOrderStatusModel statusModel = (AlbumOrderStatusModel) event.getObject();
                // List and adapter changes are posted to the UI thread, because the adapter reads
                // orderList there and Android views may only be touched there.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // -1 when the changed order is not in this list
                        int position = -1;
                        // A linear search by order id: with ids A, B, C and an event for B,
                        // position becomes 1 and B's status is replaced; an event for D changes
                        // nothing.
                        for (int i = 0; i < orderList.size(); i++) {
                            if (orderList.get(i).getOrderId().equals(statusModel.getOrderId())) {
                                position = i;
                                break;
                            }
                        }
                        final AlbumOrderItemModel model = position >= 0 ? orderList.get(position) : null;
                        if (model != null) {
                            model.setOrderStatus(statusModel.getOrderStatus());
                            orderList.set(position, model);
                            // The row is edited in place, so no reload is needed; a status outside
                            // 2 and 3 stays visible until the next onResume reload.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            case Source.PHOTOGRAPHER_ALBUM_UN_SELECT_PIC_ORDER_LIST_RETURN:
                // The payload is cast to the order list; its size is only read inside the
                // runnable.
                final List<AlbumOrderItemModel> dataList = (List<AlbumOrderItemModel>) event.getObject();
                Log.e(TAG, "orderList.size()===" + orderList.size());
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page changes nothing here; empty results arrive as the separate
                        // no-data event.
                        if (dataList.size() != 0) {
                            if (isFirst) {
                                if (noDataLl.getVisibility() == View.VISIBLE) {
                                    noDataLl.setVisibility(View.GONE);
                                    albumOrderNfl.setVisibility(View.VISIBLE);
                                }
                                // After onResume with 10 old rows, a first page of 4 clears them
                                // so that 4 rows show; a later load-more page of 4 makes 8.
                                orderList.clear();
                                orderList.addAll(dataList);
                                mAdapter.setList(orderList);
                                // The adapter is attached only once; later first pages reuse it.
                                if (albumOrderNfl.getAdapter() == null) {
                                    albumOrderNfl.setAdapter(mAdapter);
                                }
                                mAdapter.notifyDataSetChanged();
                                // From here on, pages are appended until the next onResume.
                                isFirst = false;
                            } else {
                                // Appended rows are shown by notifyDataSetChanged alone, without
                                // another setList.
                                orderList.addAll(dataList);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                break;
            case Source.PHOTOGRAPHER_ALBUM_UN_SELECT_PIC_ORDER_LIST_NO_DATA:
                // An empty first page after onResume drops the old rows; an empty load-more page
                // never hides orders already shown.
                if (isFirst || orderList.size() == 0) {
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is cleared and the adapter notified before the panel swap,
                            // so the adapter never holds rows the list no longer has, and the next
                            // page starts from empty.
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
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen restarts paging: the cursor is emptied and the next non-empty
        // page replaces the list.
        isFirst = true;
        fromOrderId = "";
        mManager.getOrderList(2, fromOrderId, 1, orderStatus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the three sources added in initViews, so the event center stops calling this
        // fragment.
        EventCenter.removeListener(Source.PHOTOGRAPHER_ALBUM_UN_SELECT_PIC_ORDER_LIST_RETURN, this);
        EventCenter.removeListener(Source.PHOTOGRAPHER_TAKING_ALBUM_CHANGE, this);
        EventCenter.removeListener(Source.PHOTOGRAPHER_ALBUM_UN_SELECT_PIC_ORDER_LIST_NO_DATA, this);
    }

    @Override
    public void onClickChanged(String orderId, int orderStatus) {
        // Forwards an adapter button click with the clicked order's id and status plus the fixed
        // values 2 and 2; list rows change only when a status-change event comes back through
        // update().
        mChangeAlbumOrderStatusParse.changeAlbumOrderStatus(orderId, orderStatus, 2, 2);
    }
}
