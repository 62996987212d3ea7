/*
 * Handles one-to-one chat messages pushed by the server. The body is parsed, acknowledged
 * immediately with a NotifyMessageResult carrying its msg id, and converted to a MsgItem. Only
 * when the chat DAO does not already report the packet id for that audience type are the sender's
 * details filled in via getFromUserInfo and the item saved with a UI notification.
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
 * 单聊消息
 */
public class NotifyChatMessageParse implements EventUpdateListener {

    private final String TAG = this.getClass().getSimpleName();
    private static NotifyChatMessageParse instance;

    private NotifyChatMessageParse() {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyChatMessage, this);
    }

    public static NotifyChatMessageParse getInstance() {
        if (instance == null) {
            instance = new NotifyChatMessageParse();
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        PacketEvent pktEvent = (PacketEvent) event;
        try {
            HfProtocol.NotifyChatMessage notifyChatMessage = HfProtocol.NotifyChatMessage.parseFrom(pktEvent.getPacket().getBody());
            // Acknowledging comes before the duplicate check, so a redelivered message is
            // acknowledged again but not stored twice.
            receiveServer(notifyChatMessage);
            Log.e(TAG, "收到单聊的消息MsgId.." + notifyChatMessage.getMsgId() + "fromId.." + notifyChatMessage.getFromUserId() + "toId" + notifyChatMessage.getToUserId() + "发送内容" + notifyChatMessage.getMsgContent() + "时间" + notifyChatMessage.getMsgTime() + "头像消息类型" + notifyChatMessage.getMsgType() + "语音长度");
            MsgItem msgItem = HfMessageUtil.parseNotifyChatMessage(notifyChatMessage);

            // True means the packet id is already known for this audience type; such a message is
            // ignored after the acknowledgement.
            boolean packetBoolean = ChatManager.getInstance(HFApplication.getContext()).getChatDao().chatPacketId(msgItem.getPacketID(),msgItem.getAudienceType().value());
            Log.e("packetid","Chatpacketid。。。。。。。。。。。 "+packetBoolean);
            if (!packetBoolean) {
                // 获取联系人头像姓名
                HfMessageUtil.getFromUserInfo(msgItem);
                // Saving happens after the sender lookup, so the stored item carries whatever name
                // and avatar getFromUserInfo set.
                HfMessageUtil.saveAndNotifyUIChanged(msgItem);
            }
        } catch (InvalidProtocolBufferException e) {
            // On a parse failure nothing is acknowledged or stored.
            e.printStackTrace();
        }
    }

    /**
     * Builds the result from the current user's id, the received msg id and result true, and
     * dispatches it under CMD_NotifyMessageResult through EventCenter as a PacketEvent.
     */
    private void receiveServer(HfProtocol.NotifyChatMessage notifyChatMessage) {
        HfProtocol.NotifyMessageResult.Builder builder = HfProtocol.NotifyMessageResult.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setMsgId(notifyChatMessage.getMsgId());
        builder.setResult(true);
        Packet pkt = new Packet(ProtoIncPB.CMD_NotifyMessageResult);
        pkt.setBody(builder.build().toByteArray());
        PacketEvent event = new PacketEvent(pkt);
        EventCenter.dispatch(event);
    }

}
