/*
 * Turns each channel-list response packet into stored contact channels and follow-up events. The
 * singleton's constructor registers it for the response command and stores the DAO in a static
 * field, so getInstance must run once before responses can be handled. A non-empty list is written
 * through the DAO. An empty list raises a no-data event only when the local store also has no
 * channels for the current school. Every response that parses then ends with a channel-update
 * event carrying its context id.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.ContactChannelDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.utils.MyUserUtil;

public class GetChannelListParse implements EventUpdateListener {

    private static GetChannelListParse instance;
    private String TAG = getClass().getSimpleName();
    /**
     * Static and assigned only in the constructor, so it stays null until the first getInstance
     * call.
     */
    private static ContactChannelDao mContactChannelDao;

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static GetChannelListParse getInstance(Context context) {
        if (instance == null) {
            instance = new GetChannelListParse(context);
        }
        return instance;
    }

    private GetChannelListParse(Context context) {
        mContactChannelDao = DaoFactory.getmContactChannelDao(context);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetChannelListRes, this);
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_GetChannelListRes:
                try {
                    // Assumes every event with this id is a PacketEvent; a bad cast or parse
                    // failure jumps to the catch below.
                    HfProtocol.GetChannelListRes res = HfProtocol.GetChannelListRes.parseFrom(((PacketEvent) event).getPacket().getBody());
                    Log.e(TAG, "serverAnchor===" + res.getServerAnchor() + "--ChannelList.size====" + res.getChannelListCount());
                    if (res.getChannelListCount() > 0) {
                        mContactChannelDao.addChannelListByGetChannelListV2(res.getChannelListList());
                    } else if (res.getChannelListCount() == 0) {
                        // For example, an empty response while 3 channels are already stored for
                        // the school sends no no-data event, only the update event below.
                        if (mContactChannelDao.getChannelListBySchoolId(MyUserUtil.getContactSchoolId()).size() == 0) {
                            EventCenter.dispatch(new Event(Source.CONTACT_NO_DATA));
                        }
                    }
                    // Sent after both branches, so listeners are told of an update even when the
                    // response list was empty.
                    Event serviceToContext = new Event(Source.CONTACT_CHANNEL_UPDATE);
                    serviceToContext.setObject(res.getContextId());
                    EventCenter.dispatch(serviceToContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

}
