/*
 * Sends a request to save one baby photo, with its comment, to the pictorial, and logs the reply.
 * savePhotoToPictorialReq fills the request from the model's photo id and comment plus the current
 * user id, then dispatches it as a packet. The singleton registers for the response command on
 * creation. update only parses the reply and logs its result and photo id, dispatching no event,
 * so callers get no notice of the outcome.
 */
package com.evtenor.event.parse;

import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

public class SavePhotoToPictorialReqParser implements EventUpdateListener {
    private static SavePhotoToPictorialReqParser instance;
    private String TAG = getClass().getSimpleName();

    private SavePhotoToPictorialReqParser() {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SavePhotoToPictorialRes, this);
    }

    public static SavePhotoToPictorialReqParser getInstance() {
        if (instance == null) {
            instance = new SavePhotoToPictorialReqParser();
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        // The cast is unchecked; this listener is registered only for the response command.
        PacketEvent packetEvent = (PacketEvent) event;
        HfProtocol.SavePhotoToPictorialRes savePhotoToPictorialRes;
        try {
            savePhotoToPictorialRes = HfProtocol.SavePhotoToPictorialRes.parseFrom(packetEvent.getPacket().getBody());
            Log.e(TAG, savePhotoToPictorialRes.getResult() + "photoid" + savePhotoToPictorialRes.getPhotoId());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

    }

    public void savePhotoToPictorialReq(BabyPhotoInfoModel model) {
        HfProtocol.SavePhotoToPictorialReq.Builder builder = HfProtocol.SavePhotoToPictorialReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setPhotoId(model.getPhotoId());
        builder.setComment(model.getComment());
        Packet packet = new Packet(ProtoIncPB.CMD_SavePhotoToPictorialReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

}
