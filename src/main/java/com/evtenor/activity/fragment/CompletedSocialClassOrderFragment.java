/*
 * Shows a paged list of completed social-class orders. onResume asks the
 * SocialClassOrderListManager singleton for the first page, and each load-more gesture asks for
 * the page after the last loaded order's id; both requests use the status filter filled in
 * initData. Results come back through EventCenter as update events. A RETURN event replaces the
 * list on the first reply after a resume and appends on later replies, while a NO_DATA event shows
 * the empty placeholder only when nothing is loaded. The listener registrations made in initViews
 * are removed in onDestroy.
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

public class CompletedSocialClassOrderFragment extends HFBaseFragment implements EventUpdateListener,
        SocialClassOrderListAdapter.onSubmitClickListener {
    private String TAG = this.getClass().getSimpleName();
    private MyListView albumOrderNfl;
    private LinearLayout orderListLl;
    private LinearLayout noDataLl;
    private ImageView noDataIv;
    private TextView noDataTv;
    private SocialClassOrderListAdapter mAdapter;
    private SocialClassOrderListManager mManager;
    private RefreshLayout refreshLayout;
    /**
     * Backing list handed to mAdapter through setList. update fills it on the UI thread, and the
     * load-more listener reads its last element as the paging cursor.
     */
    private List<SocialClassOrderModel> orderList = new ArrayList<>();
    /**
     * Paging cursor for getOrderList. It is empty on resume to start from the beginning, otherwise
     * it holds the id of the last loaded order.
     */
    private String fromOrderId;
    // 是否是第一次刷新
    private boolean isFirst = true;
    /**
     * Passed unchanged as the third argument of every getOrderList call in this class.
     */
    private int page = 3;
    private DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Status filter sent with every request. initData puts 7 in it, and the contains check keeps
     * repeated onActivityCreated calls from adding it twice.
     */
    private List<Integer> orderStatus = new ArrayList<Integer>();
    /**
     * Required by SocialClassOrderListAdapter.onSubmitClickListener; this list takes no action on
     * it.
     */
    @Override
    public void onClickChanged(String orderNo, int position) {
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView and before onResume sends the first request,
        // so the status filter is already filled when that request goes out.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_order, null);
        initViews(view);
        return view;
    }

    @Override
    public void initData() {
        if (!orderStatus.contains(7)) {
            orderStatus.add(7);
        }
    }

    @Override
    public void initViews(View view) {
        // Both sources are delivered to update. The same pair is unregistered in onDestroy.
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_COMPLETED_ORDER_LIST_RETURN, this);
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_COMPLETED_ORDER_LIST_NO_DATA, this);
        albumOrderNfl = (MyListView) view.findViewById(R.id.lv_album_order);
        orderListLl = (LinearLayout) view.findViewById(R.id.ll_order_list);

        noDataLl = (LinearLayout) view.findViewById(R.id.ll_no_data);
        // The placeholder stays visible until the first non-empty result arrives, when update
        // swaps it for the list.
        noDataLl.setVisibility(View.VISIBLE);
        noDataIv = (ImageView) view.findViewById(R.id.iv_no_data);
        noDataTv = (TextView) view.findViewById(R.id.tv_no_data);
        noDataTv.setText("您还没有相关订单");


        // The adapter is created here but attached to the list view only when the first non-empty
        // result arrives.
        mAdapter = new SocialClassOrderListAdapter(getActivity(), 1, this);
        mManager = SocialClassOrderListManager.getInstance(HFApplication.getContext());


        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        // Pull-to-refresh is off. Reloading from the start happens in onResume, and only load-more
        // is offered here.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // 没有已加载的订单时无法取得最后一条订单号
                if (!orderList.isEmpty()) {
                    // For example, with three orders loaded, the third order's id becomes the
                    // cursor, so the manager continues after it.
                    fromOrderId = orderList.get(orderList.size() - 1).getOrderId();
                    mManager.getOrderList(1,
                            fromOrderId, page ,orderStatus);
                }
                // Ends the footer animation after a 2000 ms delay whether or not a request was
                // sent, because update never ends it.
                refreshlayout.finishLoadmore(2000);
            }
        });
    }
    @Override
    public void update(Event event) {
        switch (event.getId()) {
            // 订单列表已取得
            case Source.SOCIAL_CLASS_COMPLETED_ORDER_LIST_RETURN:
                // The event payload is a raw List whose elements are added to the
                // SocialClassOrderModel list.
                final List dataList = (List) event.getObject();
                Log.e(TAG, "orderList.size()===" + orderList.size());
                // The views and the adapter's backing list are changed only inside this posted
                // Runnable, so those changes happen on the UI thread.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result changes nothing here; the empty state is handled by the
                        // NO_DATA event.
                        if (dataList.size() != 0) {
                            // onResume sets isFirst back to true. The first batch after each
                            // resume therefore replaces the loaded orders instead of being
                            // appended: 10 loaded orders followed by a reply of 5 leaves 5.
                            if (isFirst) {
                                if (noDataLl.getVisibility() == View.VISIBLE) {
                                    noDataLl.setVisibility(View.GONE);
                                    albumOrderNfl.setVisibility(View.VISIBLE);
                                }
                                orderList.clear();
                                orderList.addAll(dataList);
                                mAdapter.setList(orderList);
                                // The adapter is attached only once, and later batches just notify
                                // it.
                                if (albumOrderNfl.getAdapter()==null){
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
            // 没有数据
            case Source.SOCIAL_CLASS_COMPLETED_ORDER_LIST_NO_DATA:
                // This check runs before posting. If orders are already loaded, for example when a
                // load-more finds nothing further, the list stays visible.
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
        // These two resets make the request below fetch from the start, and they make its reply
        // replace the list.
        isFirst = true;
        fromOrderId = "";
        mManager.getOrderList(1,
                fromOrderId, page,orderStatus);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the two registrations in initViews, so the event center stops calling this
        // fragment.
        EventCenter.removeListener(Source.SOCIAL_CLASS_COMPLETED_ORDER_LIST_RETURN, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_COMPLETED_ORDER_LIST_NO_DATA, this);
    }
}
