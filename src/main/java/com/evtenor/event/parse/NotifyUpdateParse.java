/*
 * Decodes NotifyUpdate packets and logs the list of command ids each one carries, and does nothing
 * else with them. The constructor registers the singleton for CMD_NotifyUpdate, so getInstance
 * must run before these packets are handled.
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
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

/**
 * 获取更新消息
 */
public class NotifyUpdateParse implements EventUpdateListener {
    private static NotifyUpdateParse instance;
    private final String TAG = getClass().getSimpleName();
    private NotifyUpdateParse() {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyUpdate, this);
    }

    public static NotifyUpdateParse getInstance() {
        if (instance == null) {
            instance = new NotifyUpdateParse();
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        PacketEvent msEvent = (PacketEvent) event;
        try {
            // The body is decoded only so that getCmdsList can be logged. A decoding failure is
            // printed and otherwise ignored.
            HfProtocol.NotifyUpdate notifyUpdateMessage = HfProtocol.NotifyUpdate.parseFrom(msEvent.getPacket().getBody());
            Log.e(TAG, "收到的消息CMDS_FIELD_NUMBER..1..CmdsList.." + notifyUpdateMessage.getCmdsList());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }
    /**
     * 消息回执命令
     * @param parseFrom
     */
    private void receiveServer(HfProtocol.NotifyChatMessage parseFrom){
        // Acknowledges a chat message. The receipt holds the current user id, the chat message's
        // id and result true. It is sent under CMD_NotifyMessageResult as a PacketEvent dispatched
        // through EventCenter.
        HfProtocol.NotifyMessageResult.Builder notifyMessageResult = HfProtocol.NotifyMessageResult.newBuilder();
        notifyMessageResult.setUserId(MyUserUtil.getUserId());
        notifyMessageResult.setMsgId(parseFrom.getMsgId());
        notifyMessageResult.setResult(true);
        Packet packet = new Packet(ProtoIncPB.CMD_NotifyMessageResult);
        packet.setBody(notifyMessageResult.build().toByteArray());
        PacketEvent packetEvent = new PacketEvent(packet);
        EventCenter.dispatch(packetEvent);
    }
}
