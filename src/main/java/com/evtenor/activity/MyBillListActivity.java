/*
 * Shows the wallet's bill list. initView registers for two events and creates the adapter.
 * initData asks GetBillListParse for bills, sets up the empty-state image and text, and attaches
 * the adapter. update() either hands returned bills to the adapter or, when no data is reported
 * and nothing is loaded, swaps the list for the empty-state layout. onDestroy removes both
 * listeners.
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

/**
 * 钱包模块 我的账单列表界面
 *
 */
public class MyBillListActivity extends HFBaseActivity implements EventUpdateListener{

    /**
     * TAG值
     */
    private String TAG = getClass().getSimpleName();

    /**
     * 账单列表
     */
    private MyListView billLv;
    /**
     * 暂无记录界面布局
     */
    private LinearLayout noDataLayout;
    /**
     * 暂无记录界面布图片
     */
    private ImageView noDataIv;
    /**
     * 暂无记录界面布文字
     */
    private TextView noDataTv;
    
    /**
     * 账单列表数据适配器
     */
    private MyBillListAdapter mAdapter;

    /**
     * 账单列表order parse
     */
    private GetBillListParse mGetBillListParse;
    
    /**
     * 账单列表
     */
    private List<BillModel> billList=new ArrayList<BillModel>();;
    
    @Override
    public int layoutResID() {
        return R.layout.activity_my_bill_list;
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.wallet_my_bills));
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
        mGetBillListParse = GetBillListParse.getInstance(this);
        // Passes the still-empty list and 0. The activity learns of the outcome only through the
        // MY_BILL_LIST_RETURN or MY_BILL_LIST_NO_DATA events registered in initView.
        mGetBillListParse.getBillList(this.billList, 0);
        // The empty-state content is filled in up front, so it is ready whenever
        // MY_BILL_LIST_NO_DATA makes the layout visible.
        noDataIv.setImageResource(R.drawable.no_bill_icon);
        noDataTv.setText("没有账单记录");
        billLv.setAdapter(mAdapter);
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
        case Source.MY_BILL_LIST_RETURN:
            // Replacing the field matters beyond this case: the NO_DATA branch checks its size to
            // decide whether to show the empty state.
            billList=(List<BillModel>) (event.getObject());
            HFApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() { 
                    // The views are swapped back only when the empty state is showing; otherwise
                    // the list is already visible and just gets new data.
                    if (noDataLayout.getVisibility() == View.VISIBLE) {
                        noDataLayout.setVisibility(View.GONE);
                        billLv.setVisibility(View.VISIBLE);
                    } 
                    mAdapter.setList(billList); 
                }
            });
            break;
        case Source.MY_BILL_LIST_NO_DATA:
            // A no-data event is ignored once any bills have been loaded, so an existing list is
            // not hidden by a later empty result.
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
        default:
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
