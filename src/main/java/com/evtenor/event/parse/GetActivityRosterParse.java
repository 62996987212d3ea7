/*
 * Sends a roster request for one activity and reports success back through EventCenter.
 * getActivityRoster sends the user's id, an email and the event id as a GetActivityRosterReq
 * PacketEvent. update() handles CMD_GetActivityRosterRes, which the private constructor registers
 * for when getInstance first creates the singleton. Only a result of 1 produces an event,
 * CAMPAIGN_GET_ACTIVITY_ROSTER_SUCCESS, and that event carries no data. Any other result, or a
 * parse failure, dispatches nothing.
 */
package com.evtenor.event.parse;

import android.content.Context;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

/**
 * 报名名单
 */
public class GetActivityRosterParse implements EventUpdateListener {
    private static GetActivityRosterParse instance;
    private String TAG = this.getClass().getSimpleName();

    private GetActivityRosterParse(Context appContext) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetActivityRosterRes, this);
    }

    /**
     * The first call creates the instance and registers it; later calls return that same object.
     */
    public static GetActivityRosterParse getInstance(Context appContext) {
        if (instance == null) {
            instance = new GetActivityRosterParse(appContext);
        }
        return instance;
    }

    public void getActivityRoster(String email,int eventId){
        HfProtocol.GetActivityRosterReq.Builder request = HfProtocol.GetActivityRosterReq.newBuilder();
        request.setUserid(MyUserUtil.getUserId());//自己的userId
        request.setEmail(email);//邮箱
        request.setEventId(eventId);//活动id
        Packet packet = new Packet(ProtoIncPB.CMD_GetActivityRosterReq);
        packet.setBody(request.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {

            case ProtoIncPB.CMD_GetActivityRosterRes:
                try {
                    byte[] body = ((PacketEvent) event).getPacket().getBody();
                    HfProtocol.GetActivityRosterRes response = HfProtocol.GetActivityRosterRes.parseFrom(body);
                    if(response.getResult() == 1){
                        // The success event is posted through HFApplication's runOnUiThread rather
                        // than dispatched directly inside update().
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EventCenter.dispatch(new Event(Source.CAMPAIGN_GET_ACTIVITY_ROSTER_SUCCESS));
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

}
