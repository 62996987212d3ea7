/*
 * Keeps a lazily created singleton that fetches roster and roster-group DAOs from DaoFactory,
 * using the context from the first getInstance call. The constructor does not register with
 * EventCenter, and update has no body, so events passed to it change nothing.
 */
package com.evtenor.event.parse;

import android.content.Context;

import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.RosterDao;
import com.evtenor.dao.RosterGroupDao;
import com.evtenor.event.Event;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.utils.sp.SharedPrefConstant;

public class RosterParse implements EventUpdateListener, SharedPrefConstant {

    private static RosterParse instance;
    private final String TAG = getClass().getSimpleName();
    private RosterDao rosterDao;
    private RosterGroupDao rosterGroupDao;
    private int mRosterMark;
    private int mGroupMark;

    private RosterParse(Context ctx) {
        rosterDao = DaoFactory.getRosterDao(ctx);
        rosterGroupDao = DaoFactory.getRosterGroupDao(ctx);
    }

    public static RosterParse getInstance(Context ctx) {
        if (instance == null) {
            instance = new RosterParse(ctx);
        }
        return instance;
    }


    @Override
    public void update(Event event) {


    }

}
