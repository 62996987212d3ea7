/*
 * Singleton that forwards order-list requests for a given status to GetOrderListParse. It has no
 * event handling of its own, since update ignores every event.
 */
package com.evtenor.dao;

import android.content.Context;

import com.evtenor.event.Event;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.parse.GetOrderListParse;

public class CampaignOrderListManager implements EventUpdateListener {
	private String TAG = getClass().getSimpleName();
	private static CampaignOrderListManager instance;
	private GetOrderListParse mGetOrderListParse;

	private CampaignOrderListManager(Context mContext) {
		this.mGetOrderListParse = GetOrderListParse.getInstance(mContext);

	}

	public static CampaignOrderListManager getInstance(Context mContext) {
		if (null == instance) {
			synchronized (ChatManager.class) {
				if (null == instance) {
					instance = new CampaignOrderListManager(mContext);
				}
			}
		}
		return instance;
	}

	@Override
	public void update(Event jEvent) {

	}

	/**
	 * 按订单状态获取订单列表
	 * 
	 * @param status
	 */
	public void getOrderList(int status) {

		// The first two arguments are fixed at 0 and 100; only the status comes from the caller.
		mGetOrderListParse.getOrderList(0, 100, status);

	}

}
