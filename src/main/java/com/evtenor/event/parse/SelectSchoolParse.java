/*
 * Sends the user's school choice and republishes the server's answer. selectSchoolReq builds a
 * request with the school id and the current user id and dispatches it as a packet. The singleton
 * is registered for the response command on creation, and update routes that command to
 * parserSelectSchoolRes. Each reply that parses is logged and passed on as a SELECT_SCHOOL_SUCESS
 * event holding the full response.
 */
package com.evtenor.event.parse;

import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

public class SelectSchoolParse implements EventUpdateListener {
    private static SelectSchoolParse instance;
    private final String TAG = getClass().getSimpleName();

    private SelectSchoolParse() {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SelectSchoolRes, this);
    }

    public static SelectSchoolParse getInstance() {
        if (instance == null) {
            instance = new SelectSchoolParse();
        }
        return instance;
    }


    public void selectSchoolReq(int schoolId) {
        HfProtocol.SelectSchoolReq.Builder builder = HfProtocol.SelectSchoolReq.newBuilder();
        builder.setSchoolId(schoolId);
        builder.setUserId(MyUserUtil.getUserId());
        Packet packet = new Packet(ProtoIncPB.CMD_SelectSchoolReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    private void parserSelectSchoolRes(Event event) {
        PacketEvent packetEvent = (PacketEvent) event;
        HfProtocol.SelectSchoolRes selectSchoolRes;
        try {
            selectSchoolRes = HfProtocol.SelectSchoolRes.parseFrom(packetEvent.getPacket().getBody());
            Log.e(TAG, selectSchoolRes.getResult() + "选园结果");
            // The event is raised whatever getResult holds, so listeners must read the result from
            // the attached message to tell success from failure.
            Event e = new Event(Source.SELECT_SCHOOL_SUCESS);
            e.setObject(selectSchoolRes);
            EventCenter.dispatch(e);
        } catch (InvalidProtocolBufferException e) {
            // A parse failure is only printed, and no event follows.
            e.printStackTrace();
        }

    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_SelectSchoolRes:
                parserSelectSchoolRes(event);
                break;

        }

    }
}
