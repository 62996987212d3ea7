/*
 * Handles channel messages pushed by the server. Each packet body is parsed and acknowledged at
 * once with a NotifyChannelMsgResult, then converted to a MsgItem. The item is saved and the UI
 * notified only when the chat DAO does not already report its packet id for that audience type. A
 * missing display name is filled first from the contact whose user id equals the channel id,
 * otherwise from channel info.
 */
package com.evtenor.event.parse;

import android.text.TextUtils;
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
 * 频道推送消息
 */
public class NotifyChannelMessageParse implements EventUpdateListener {
    private final String TAG = this.getClass().getSimpleName();
    private static NotifyChannelMessageParse instance;

    private NotifyChannelMessageParse() {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyChannelMessage, this);
    }

    public static NotifyChannelMessageParse getInstance() {
        if (instance == null) {
            instance = new NotifyChannelMessageParse();
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        PacketEvent pktEvent = (PacketEvent) event;
        try {
            HfProtocol.NotifyChannelMessage notifyChannelMessage = HfProtocol.NotifyChannelMessage.parseFrom(pktEvent.getPacket().getBody());
            if (notifyChannelMessage == null)
                return;
            // The acknowledgement goes out before the duplicate check, so a message delivered
            // twice is acknowledged both times even though the second copy is dropped.
            receiveServer(notifyChannelMessage);
            Log.e(TAG, "收到的消息频道消息fromId.." + notifyChannelMessage.getChannelId() + "toId" + notifyChannelMessage.getToUserId() + "发送内容" + notifyChannelMessage.getMsgContent() + "时间" + notifyChannelMessage.getMsgTime() + "头像消息类型" + notifyChannelMessage.getMsgType() + "语音长度" + notifyChannelMessage.getChannelName());
            MsgItem msgItem = HfMessageUtil.parserNotifyChannelMessage(notifyChannelMessage);

            // A true result is treated as "already stored", and the message is skipped entirely,
            // with no save and no UI notification.
            boolean packetBoolean = ChatManager.getInstance(HFApplication.getContext()).getChatDao().chatPacketId(msgItem.getPacketID(),msgItem.getAudienceType().value());
            Log.e("packetid","Channelpacketid。。。。。。。。。。。 "+packetBoolean);
            if (!packetBoolean) {
                if (TextUtils.isEmpty(msgItem.getName())) {
                    // The channel id is used as the key into the contact table; only when that
                    // yields an empty name does the channel-info lookup run instead.
                    String name = ChatManager.getInstance(HFApplication.getContext()).getContactDao().getContactUserModelByUserId(notifyChannelMessage.getChannelId()).getUserName();
                    if (!TextUtils.isEmpty(name)) {
                        msgItem.setName(name);
                    } else {
                        //获取频道名称
                        HfMessageUtil.getFromChannelInfo(msgItem);
                    }
                }
                // Runs for both naming branches, so a new message is saved even if no name could
                // be found.
                HfMessageUtil.saveAndNotifyUIChanged(msgItem);
            }
        } catch (InvalidProtocolBufferException e) {
            // A body that fails to parse is dropped with no acknowledgement sent.
            e.printStackTrace();
        }
    }

    /**
     * Builds a result with the current user's id, the received msg id and result true, then
     * dispatches it as a PacketEvent under CMD_NotifyChannelMsgResult through EventCenter, the
     * same bus that delivers incoming packets.
     */
    private void receiveServer(HfProtocol.NotifyChannelMessage notifyChannelMessage) {
        HfProtocol.NotifyChannelMsgResult.Builder builder = HfProtocol.NotifyChannelMsgResult.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setMsgId(notifyChannelMessage.getMsgId());
        builder.setResult(true);
        Packet pkt = new Packet(ProtoIncPB.CMD_NotifyChannelMsgResult);
        pkt.setBody(builder.build().toByteArray());
        PacketEvent event = new PacketEvent(pkt);
        EventCenter.dispatch(event);
    }
}
