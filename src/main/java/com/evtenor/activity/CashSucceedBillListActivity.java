/*
 * Shows a list of bills that arrives asynchronously. initView registers this activity with
 * EventCenter for a list-returned event and a no-data event, and initData asks GetBillListParse
 * for the list. update then either gives the delivered list to the adapter or shows the
 * empty-state layout, making its view changes through HFApplication's runOnUiThread. onDestroy
 * removes both registrations, so each addEventUpdateListener call here needs a matching
 * removeListener.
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
 * 已完成提现的账单列表
 */
public class CashSucceedBillListActivity extends HFBaseActivity implements
		EventUpdateListener {
	private String TAG = getClass().getSimpleName();
	private MyListView billLv;
	private LinearLayout noDataLayout;
	private ImageView noDataIv;
	private TextView noDataTv;
	private MyBillListAdapter mAdapter;
	/**
	 * Starts empty, so a no-data event that arrives before any list is delivered shows the empty
	 * layout.
	 */
	private List<BillModel> billList = new ArrayList<BillModel>();
	private GetBillListParse mGetBillListParse;

	@Override
	public void initView() {
		setTitleText(getString(R.string.wallet_completed_withdrawals));
		EventCenter.addEventUpdateListener(
				Source.MY_BILL_LIST_RETURN, this);
		EventCenter
				.addEventUpdateListener(Source.MY_BILL_LIST_NO_DATA, this);
		billLv = (MyListView) findViewById(R.id.lv_bill);
		noDataLayout = (LinearLayout) findViewById(R.id.layout_no_bill);
		noDataIv = (ImageView) findViewById(R.id.iv_no_data);
		noDataTv = (TextView) findViewById(R.id.tv_no_data);
		mAdapter = new MyBillListAdapter(this);

	}

	@Override
	public void initData() {

		mGetBillListParse = GetBillListParse.getInstance(this);
		// The list handed over is still empty at this point; results come back through update
		// rather than from this call.
		mGetBillListParse.getBillList(billList, 2);
		noDataIv.setImageResource(R.drawable.no_bill_icon);
		noDataTv.setText("没有账单记录");
		billLv.setAdapter(mAdapter);
	}

	@Override
	public int layoutResID() {
		return R.layout.activity_my_bill_list;
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case Source.MY_BILL_LIST_RETURN:
			// Replaces the field with the delivered list, so later no-data checks see its size
			// instead of the initial empty list.
			billList = (List<BillModel>) event.getObject();
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Showing a list after the empty state swaps the two views back; otherwise
					// only the adapter data changes.
					if (noDataLayout.getVisibility() == View.VISIBLE) {
						noDataLayout.setVisibility(View.GONE);
						billLv.setVisibility(View.VISIBLE);
					}
					mAdapter.setList(billList);
				}
			});
			break;
		case Source.MY_BILL_LIST_NO_DATA:
			// A no-data event is ignored once a non-empty list has been shown, so earlier results
			// stay on screen.
			if(billList.size() == 0){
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
		EventCenter
				.removeListener(Source.MY_BILL_LIST_RETURN, this);
		EventCenter.removeListener(Source.MY_BILL_LIST_NO_DATA, this);

	}
}
