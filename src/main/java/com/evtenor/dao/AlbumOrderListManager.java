/*
 * Singleton that forwards album order list requests to GetAlbumOrderListParse, which is created
 * once with the context of the first getInstance call.
 */
package com.evtenor.dao;

import android.content.Context;

import com.evtenor.event.Event;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.parse.GetAlbumOrderListParse;

import java.util.List;

/**
 * update has an empty body, so any event delivered to this listener has no effect.
 */
public class AlbumOrderListManager implements EventUpdateListener {
	/** 打印调试信息时使用的TAG */
	private String TAG = getClass().getSimpleName();
	/** 相册订单管理类实例 */
	private static volatile AlbumOrderListManager instance;
	private GetAlbumOrderListParse mGetAlbumOrderListParse;

	/**
	 * 相册订单管理类构造函数
	 * 
	 * @param context
	 *            Android上下文
	 */
	private AlbumOrderListManager(Context context) {
		mGetAlbumOrderListParse = GetAlbumOrderListParse.getInstance(context);
	}

	/**
	 * 对外提供获取相册订单管理类实例的方法
	 * 
	 * @param context
	 *            Android上下文
	 * @return 相册订单管理类实例
	 */
	public static AlbumOrderListManager getInstance(Context context) {
		// Uses the same double-checked creation as the other managers: the second null check
		// inside the lock keeps two racing threads from making two instances.
		if (instance == null) {
			synchronized (ChatManager.class) {
				if (instance == null) {
					instance = new AlbumOrderListManager(context);
				}
			}
		}
		return instance;
	}

	public void getOrderList(int sessionId, String search, int startPos, List<Integer> status) {
		// A fixed 100 is passed between search and startPos, and the other arguments go through
		// unchanged.
		mGetAlbumOrderListParse.getAlbumOrderList(sessionId, search, 100, startPos, status);
	}

	/**
	 * 更新事件方法
	 */
	@Override
	public void update(Event event) {
	}

}
