/*
 * Shows a paged list of social class orders, requested through SocialClassOrderListManager with a
 * status filter holding the code 5, with results arriving back as EventCenter events. onCreateView
 * builds the views and registers both listeners, onActivityCreated fills the status filter, and
 * each onResume restarts paging with an empty cursor. Load-more passes the last loaded order id as
 * the cursor. update moves every change to orderList, the adapter and the empty view onto the UI
 * thread. The isFirst flag, shared by onResume and both event cases, decides whether an incoming
 * page replaces the rows or is appended to them.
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

public class PendingSocialClassOrderFragment extends HFBaseFragment implements EventUpdateListener,SocialClassOrderListAdapter.onSubmitClickListener {

    private String TAG = getClass().getSimpleName();
    private MyListView albumOrderNfl;
    private LinearLayout orderListLl;

    private LinearLayout noDataLl;
    private ImageView noDataIv;
    private TextView noDataTv;

    private SocialClassOrderListManager mManager;
    private SocialClassOrderListAdapter mAdapter;
    /**
     * Rows shown by the adapter; its last element supplies the load-more cursor, and its size
     * drives the empty-state and load-more shortcuts.
     */
    private List<SocialClassOrderModel> orderList = new ArrayList<SocialClassOrderModel>();

    private DecimalFormat df = new DecimalFormat("######0.00");
    private String fromOrderId;
    /**
     * Status filter sent with every request; initData puts 5 in it before the first request is
     * made from onResume.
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
        // The contains check keeps a single 5 in the filter if onActivityCreated runs again on the
        // same instance.
        if(!orderStatus.contains(5)) {
            orderStatus.add(5);
        }
    }

    @Override
    public void initViews(View view) {
        // Both ids are routed to update and are removed again in onDestroy.
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_UN_FINISH_ORDER_LIST_RETURN, this);
        EventCenter.addEventUpdateListener(Source.SOCIAL_CLASS_UN_FINISH_ORDER_LIST_NO_DATA, this);

        albumOrderNfl = (MyListView) view.findViewById(R.id.lv_album_order);
        orderListLl = (LinearLayout) view.findViewById(R.id.ll_order_list);

        noDataLl = (LinearLayout) view.findViewById(R.id.ll_no_data);
        // The empty view starts visible and stays until the first non-empty page arrives.
        noDataLl.setVisibility(View.VISIBLE);
        noDataIv = (ImageView) view.findViewById(R.id.iv_no_data);
        noDataTv = (TextView) view.findViewById(R.id.tv_no_data);
        noDataTv.setText("您还没有相关订单");

        // The adapter is not attached to the list here; update attaches it on the first non-empty
        // page.
        mAdapter = new SocialClassOrderListAdapter(getActivity(),1,this);
        mManager = SocialClassOrderListManager.getInstance(HFApplication.getContext());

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
                mManager.getOrderList(1,fromOrderId, 2, orderStatus);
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
            case Source.SOCIAL_CLASS_UN_FINISH_ORDER_LIST_RETURN:
                final List<SocialClassOrderModel> dataList = (List<SocialClassOrderModel>) event.getObject();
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
            case Source.SOCIAL_CLASS_UN_FINISH_ORDER_LIST_NO_DATA:
                // An empty first page after onResume drops the old rows; an empty load-more page
                // shows the empty view only if no page has been applied by then.
                if(isFirst || orderList.size() == 0){
                    // The condition is read on the event's thread; only the clearing and view
                    // changes run on the UI thread.
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            orderList.clear();
                            mAdapter.notifyDataSetChanged();
                            if(noDataLl.getVisibility() == View.GONE){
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
        // Each resume restarts paging: the empty cursor asks for the first page, and isFirst makes
        // that page replace the current rows.
        isFirst = true;
        fromOrderId = "";
        mManager.getOrderList(1, fromOrderId, 2, orderStatus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both ids so that events arriving after destruction no longer reach this
        // fragment.
        EventCenter.removeListener(Source.SOCIAL_CLASS_UN_FINISH_ORDER_LIST_RETURN, this);
        EventCenter.removeListener(Source.SOCIAL_CLASS_UN_FINISH_ORDER_LIST_NO_DATA, this);
    }

    @Override
    public void onClickChanged(String orderId, int adapterPosition) {
    }
}
