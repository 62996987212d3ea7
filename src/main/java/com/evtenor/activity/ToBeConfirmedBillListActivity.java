/*
 * Shows the wallet's to-be-confirmed bills. It requests the bill list once, passing 1 for the
 * to-be-confirmed case, then waits for bill events that either fill the list or show an
 * empty-state panel. initView registers for both bill events and binds the views. initData starts
 * the request and attaches the adapter. update reacts to results on whichever thread posts them,
 * and onDestroy unregisters both listeners; the billList field is shared by the request, the event
 * handler and the empty-state check.
 */
package com.evtenor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.MyBillListAdapter;
import com.evtenor.dao.model.BillModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetBillListParse;
import com.evtenor.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class ToBeConfirmedBillListActivity extends HFBaseActivity implements EventUpdateListener {
    private String TAG = getClass().getSimpleName();

    private MyListView billLv;
    private LinearLayout noDataLayout;
    private ImageView noDataIv;
    private TextView noDataTv;

    private MyBillListAdapter mAdapter;

    //业务操作类
    private GetBillListParse mGetBillListParse;

    //账单列表
    private List<BillModel> billList = new ArrayList<BillModel>();

    @Override
    public int layoutResID() {
        return R.layout.activity_my_bill_list;
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.wallet_to_be_confirmed));

        // Each registration here is paired with a removal in onDestroy, so these events stop
        // reaching this activity once it is destroyed.
        EventCenter.addEventUpdateListener(Source.MY_BILL_LIST_RETURN, this);
        EventCenter.addEventUpdateListener(Source.MY_BILL_LIST_NO_DATA, this);

        billLv = (MyListView) findViewById(R.id.lv_bill);
        noDataLayout = (LinearLayout) findViewById(R.id.layout_no_bill);
        noDataIv = (ImageView) findViewById(R.id.iv_no_data);
        noDataTv = (TextView) findViewById(R.id.tv_no_data);

        mAdapter = new MyBillListAdapter(this);
    }

    @Override
    public void initData() {
        //获取账单列表
        mGetBillListParse = GetBillListParse.getInstance(this);
        //待確認
        mGetBillListParse.getBillList(billList, 1);

        noDataIv.setImageResource(R.drawable.no_bill_icon);
        noDataTv.setText("没有账单记录");

        billLv.setAdapter(mAdapter);
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case Source.MY_BILL_LIST_RETURN:
                // The event object replaces the field outright, so the list first handed to
                // getBillList is no longer the one shown. This assignment happens on the posting
                // thread, before the hop to the UI thread.
                billList = (List<BillModel>) event.getObject();
                // Visibility and adapter changes are posted to the UI thread because update runs
                // on whatever thread fires the event.
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Visibility is flipped only while the empty panel is showing, so a later
                        // result arriving when data is already visible just refreshes the adapter.
                        if (noDataLayout.getVisibility() == View.VISIBLE) {
                            noDataLayout.setVisibility(View.GONE);
                            billLv.setVisibility(View.VISIBLE);
                        }
                        mAdapter.setList(billList);
                    }
                });
                break;

            case Source.MY_BILL_LIST_NO_DATA:
                // A no-data event is ignored once a result has put a non-empty list in billList,
                // so bills already shown are not hidden by a later no-data event.
                if (billList.size() == 0) {
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noDataLayout.setVisibility(View.VISIBLE);
                            billLv.setVisibility(View.GONE);
                        }
                    });
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.MY_BILL_LIST_RETURN, this);
        EventCenter.removeListener(Source.MY_BILL_LIST_NO_DATA, this);
    }
}
