/*
 * Handles group chat messages pushed by the server. The body is parsed, logged and acknowledged
 * with a NotifyMessageResult, the same result type used for one-to-one chat, then converted to a
 * MsgItem. If the chat DAO does not already report its packet id for that audience type, class
 * details are attached through getClassInfo. The item is then saved, which also notifies the UI.
 */
package com.evtenor.event.parse;

import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.dao.ChatManager;
import com.evtenor.dao.model.MsgItem;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.socket.Packet;
import com.evtenor.utils.HfMessageUtil;
import com.evtenor.utils.MyUserUtil;

/**
 * 群聊消息
 */
public class NotifyGroupMessageParse implements EventUpdateListener {
    private String TAG = this.getClass().getSimpleName();
    private static NotifyGroupMessageParse instance;

    private NotifyGroupMessageParse() {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyGroupMessage, this);
    }

    public static NotifyGroupMessageParse getInstance() {
        if (instance == null) {
            instance = new NotifyGroupMessageParse();
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        PacketEvent pktEvent = (PacketEvent) event;
        try {
            HfProtocol.NotifyGroupMessage groupMessage = HfProtocol.NotifyGroupMessage.parseFrom(pktEvent.getPacket().getBody());
            Log.e(TAG, "收到的群聊消息fromId.." + groupMessage.getFromUserId() + "toId" + groupMessage.getToGroupId() + "发送内容" + groupMessage.getMsgContent() + "时间" + groupMessage.getMsgTime() + "头像消息类型" + groupMessage.getMsgType() + " packetid.." + groupMessage.getMsgId());
            // The acknowledgement is sent before the duplicate check, so repeated deliveries are
            // acknowledged every time.
            receiveServer(groupMessage);
            MsgItem msgItem = HfMessageUtil.parseNotifyGroupMessage(groupMessage);
            // True marks a packet id already recorded for this audience type, and the message is
            // then skipped.
            boolean packetBoolean = ChatManager.getInstance(HFApplication.getContext()).getChatDao().chatPacketId(msgItem.getPacketID(),msgItem.getAudienceType().value());
            Log.e("packetid","Chatpacketid。。。。。。。。。。。 "+packetBoolean);
            if (!packetBoolean) {
                // Runs only for new messages, so duplicates cost no class lookup.
                HfMessageUtil.getClassInfo(msgItem);
                HfMessageUtil.saveAndNotifyUIChanged(msgItem);
            }
        } catch (InvalidProtocolBufferException e) {
            // A body that fails to parse is neither acknowledged nor stored.
            e.printStackTrace();
        }
    }

    /**
     * Builds the result with the current user's id, the group message's msg id and result true. It
     * is dispatched through EventCenter as a PacketEvent under CMD_NotifyMessageResult.
     */
    private void receiveServer(HfProtocol.NotifyGroupMessage groupMessage) {
        HfProtocol.NotifyMessageResult.Builder builder = HfProtocol.NotifyMessageResult.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setMsgId(groupMessage.getMsgId());
        builder.setResult(true);
        Packet pkt = new Packet(ProtoIncPB.CMD_NotifyMessageResult);
        pkt.setBody(builder.build().toByteArray());
        PacketEvent event = new PacketEvent(pkt);
        EventCenter.dispatch(event);
    }

}
