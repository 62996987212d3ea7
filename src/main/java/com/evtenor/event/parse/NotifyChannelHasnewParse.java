/*
 * Listens for channel "has new" notifications and reacts by asking GetChannelUpdateParse to fetch
 * channel updates, seeded with the largest anchor ChannelUpdateDao holds locally. The private
 * constructor registers with EventCenter, so nothing is received until getInstance has been called
 * once.
 */
package com.evtenor.event.parse;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.dao.ChannelUpdateDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;

public class NotifyChannelHasnewParse implements EventUpdateListener {
    private final String TAG = this.getClass().getSimpleName();
    private static NotifyChannelHasnewParse instance;
    private ChannelUpdateDao mChannelUpdateDao;

    private NotifyChannelHasnewParse() {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyChannelHasnew, this);
        // The DAO is taken from the application context once, at construction, and reused for
        // every notification.
        mChannelUpdateDao = DaoFactory
                .getmChannelUpdateDao(HFApplication.getContext());
    }

    /**
     * The first call creates the instance, and creating it is what registers the listener; later
     * calls return that same object.
     */
    public static NotifyChannelHasnewParse getInstance() {
        if (instance == null) {
            instance = new NotifyChannelHasnewParse();
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        PacketEvent pktEvent = (PacketEvent) event;
        try {
            HfProtocol.NotifyChannelHasnew notifyChannelHasnew = HfProtocol.NotifyChannelHasnew.parseFrom(pktEvent.getPacket().getBody());
            if (notifyChannelHasnew == null) {
                return;
            }
            // The parsed fields are never read: a successful parse alone triggers the request. If
            // parsing throws, the stack trace is printed and no update is requested.
            GetChannelUpdateParse.getInstance().getChannelUpdate(mChannelUpdateDao.getMaxAnchor());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

}
