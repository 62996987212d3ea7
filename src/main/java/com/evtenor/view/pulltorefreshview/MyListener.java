/*
 * Placeholder refresh handler: each callback waits five seconds on a Handler, then reports success
 * back to the same PullToRefreshLayout.
 */
package com.evtenor.view.pulltorefreshview;

import android.os.Handler;
import android.os.Message;

/**
 * 刷新事件接口
 */
public class MyListener implements PullToRefreshLayout.OnRefreshListener{

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * Load-more follows the same delayed pattern, ending with loadmoreFinish(0) instead of
	 * refreshFinish(0).
	 */
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

}
