/*
 * Asks the server for older chat messages in one conversation and handles the two kinds of reply.
 * The singleton's constructor registers for both reply commands. getHistoryMessageByMsgId builds
 * the request and dispatches it as a PacketEvent. Each history notification carries one message,
 * which is converted into a MsgItem and saved through ChatManager. The list response stores
 * nothing; it only tells the UI whether a refresh finished or there was no data.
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
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.HfMessageUtil;
import com.evtenor.utils.MyUserUtil;

public class GetChatMessageListByIdParse implements EventUpdateListener {
    private static GetChatMessageListByIdParse instance;
    private String TAG = getClass().getSimpleName();

    public static GetChatMessageListByIdParse getInstance() {
        if (instance == null) {
            instance = new GetChatMessageListByIdParse();
        }
        return instance;
    }

    private GetChatMessageListByIdParse() {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetChatMessageListRes, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyChatHistory, this);


    }

    @Override
    public void update(Event event) {
        short eventId = event.getId();
        switch (eventId) {
            case ProtoIncPB.CMD_GetChatMessageListRes:
                getChatMessageListRes(event);
                break;
            case ProtoIncPB.CMD_NotifyChatHistory:
                // History notifications are handled one message per event by
                // parseRosterGroupInfoRes.
                parseRosterGroupInfoRes(event);
                break;
        }
    }

    //按消息id请求历史聊天记录
    public void getHistoryMessageByMsgId(MsgItem msgItem, boolean isItemZero) {
        HfProtocol.GetChatMessageListByIdReq.Builder builder = HfProtocol.GetChatMessageListByIdReq.newBuilder();
        // When isItemZero is true, the request carries message id 0 instead of the item's packet
        // id. msgItem must still be non-null, because the audience id and type are read from it
        // below.
        if (isItemZero) {
            builder.setMsgId(0);
        } else {
            builder.setMsgId(msgItem.getPacketID());

        }
        builder.setUserId(MyUserUtil.getUserId());
        // The audience id is held as a string; a non-numeric value throws NumberFormatException
        // out of this method before any packet is sent.
        builder.setAudienceId(Integer.parseInt(msgItem.getAudienceId()));
        // The page size is fixed at 15 messages per request.
        builder.setCount(15);
        builder.setAudienceType(msgItem.getAudienceType().value());

        Log.e(TAG, "item.getPacketID()..哈哈哈" + msgItem.getPacketID() + "UserId===" + MyUserUtil.getUserId() + "AudienceId===" + Integer.parseInt(msgItem.getAudienceId()) + "AudienceType===" + msgItem.getAudienceType().value());

        Packet pack = new Packet(ProtoIncPB.CMD_GetChatMessageListByIdReq);
        pack.setBody(builder.build().toByteArray());
        // The request leaves through the event center as a PacketEvent, not by a direct socket
        // call.
        EventCenter.dispatch(new PacketEvent(pack));
    }

    public void getChatMessageListRes(Event event) {
        PacketEvent packetEvent = (PacketEvent) event;
        HfProtocol.GetChatMessageListRes res = null;
        try {
            res = HfProtocol.GetChatMessageListRes.parseFrom(packetEvent.getPacket().getBody());
            MsgItem item = new MsgItem();
            // Only the count is checked. For example, a count of 15 gives a refresh-finished event
            // and a count of 0 gives a no-data event; the messages themselves arrive as separate
            // history notifications.
            if (res.getCount() != 0) {
                Log.e(TAG, "getChatMessageList的个数为=============================" + res.getCount());
                Event evt = new Event(Source.MSG_HISTORY_REFRESH_FINISH);
                EventCenter.dispatch(evt);
            } else {
                EventCenter.dispatch(new Event(Source.MSG_HISTORY_NO_DATA));
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

    }

    private void parseRosterGroupInfoRes(Event event) {
        PacketEvent packetEvent = (PacketEvent) event;
        HfProtocol.NotifyChatHistory res;
        try {
            res = HfProtocol.NotifyChatHistory.parseFrom(packetEvent.getPacket().getBody());
            Log.e(TAG, "历史消息取回结果res.getAudienceId()" + res.getAudienceId() + "res.getMsgContent()" + res.getMsgContent() + "消息id" + res.getMsgId() + "消息时间" + res.getMsgTime());
            //存扒取的历史数据到数据库
            MsgItem msgItem = HfMessageUtil.parseHistoryChatMessageSingle(res);
            // Each notification is saved as it arrives, so the stored history builds up one
            // message at a time.
            ChatManager.getInstance(HFApplication.getContext()).saveSendMsg(msgItem);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
