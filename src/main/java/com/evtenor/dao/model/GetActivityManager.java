/*
 * A lazily created singleton that forwards activity category, subcategory and area-list requests
 * to three parse singletons, which it obtains once in its constructor. On creation it also
 * registers itself with EventCenter for ADD_ALBUM_PHOTOS_SUCCESS events.
 */
package com.evtenor.dao.model;

import android.content.Context;

import com.evtenor.dao.ChatManager;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.GetActivityAreaListParse;
import com.evtenor.event.parse.GetActivityCategoryParse;
import com.evtenor.event.parse.GetActivitySubCategoryParse;

public class GetActivityManager implements EventUpdateListener {
    /**
     * Declared volatile so that the double-checked lock in getInstance publishes a fully
     * constructed object to other threads.
     */
    private static volatile GetActivityManager instance;
    private GetActivityCategoryParse mGetActivityCategoryParse;
    private GetActivitySubCategoryParse mGetActivitySubCategoryParse;
    private GetActivityAreaListParse mGetActivityAreaListParse;
    private String TAG = getClass().getSimpleName();

    private GetActivityManager(Context context) {
        mGetActivityCategoryParse = GetActivityCategoryParse.getInstance(context);
        mGetActivitySubCategoryParse = GetActivitySubCategoryParse.getInstance(context);
        mGetActivityAreaListParse = GetActivityAreaListParse.getInstance(context);
        // This runs only once, when the first getInstance call builds the manager.
        EventCenter.addEventUpdateListener(Source.ADD_ALBUM_PHOTOS_SUCCESS, this);
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner check stops two threads that both saw null from each building a manager. Only the
     * first call's context reaches the parse singletons, and later arguments are ignored.
     */
    public static GetActivityManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new GetActivityManager(context);
                }
            }
        }
        return instance;
    }

    public void getActivityCategoryList(String message) {
        mGetActivityCategoryParse.getActivityCategory(message);
    }

    /**
     * ai_category_id is passed unchanged, together with the message, to the subcategory parser.
     */
    public void getActivitySubCategoryList(String message, int ai_category_id) {
        mGetActivitySubCategoryParse.getActivitySubCategory(message, ai_category_id);
    }

    public void getActivityAreaList(String message) {
        mGetActivityAreaListParse.getActivityAreaList(message);
    }

    @Override
    public void update(Event event) {
        event.getId();
    }
}
