/*
 * Singleton that turns an order-list request for a lesson into a call on the shared
 * GetActivityOrderListParse instance; it keeps no results itself.
 */
package com.evtenor.dao;

import android.content.Context;

import com.evtenor.event.Event;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.parse.GetActivityOrderListParse;

import java.util.List;

public class SocialClassOrderListManager implements EventUpdateListener {
    private String TAG = getClass().getSimpleName();

    private static volatile SocialClassOrderListManager instance;
    private GetActivityOrderListParse mGetActivityOrderListParse;

    private SocialClassOrderListManager(Context ctx) {
        mGetActivityOrderListParse = GetActivityOrderListParse.getInstance(ctx);
    }

    /**
     * Double-checked locking on the volatile field, locking ChatManager.class; only the first
     * caller's context builds the instance and later contexts are ignored.
     */
    public static SocialClassOrderListManager getInstance(Context ctx) {
        if (instance == null)
            synchronized (ChatManager.class) {
                if (instance == null)
                    instance = new SocialClassOrderListManager(ctx);
            }
        return instance;
    }

    public void getOrderList(int lessonId, String phone, int type, List<Integer> orderType) {
        // A fixed 100 is passed as the third argument, between phone and type.
        mGetActivityOrderListParse.getActivityOrderList(lessonId, phone, 100, type, orderType);
    }

    @Override
    public void update(Event event) {
    }
}
