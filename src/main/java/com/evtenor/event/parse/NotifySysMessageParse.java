/*
 * Handles live system-message pushes. update decodes each NotifySysMessage packet and first
 * acknowledges it to the server through receiveServer. It then discards messages sent by the
 * current user. Any other message is saved via SysMessageManager, broadcast as a RECEIVE_SYS_MSG
 * event for open screens and handed to HfNotificationManager for a notification. The constructor
 * registers the singleton for CMD_NotifySysMessage, so getInstance must be called before pushes
 * can be handled.
 */
package com.evtenor.event.parse;

import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.dao.SysMessageManager;
import com.evtenor.dao.model.SysMessageModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.HfMessageUtil;
import com.evtenor.utils.HfNotificationManager;
import com.evtenor.utils.MyUserUtil;

/**
 * 推送系统消息
 */
public class NotifySysMessageParse implements EventUpdateListener {
    private static NotifySysMessageParse instance;
    private final String TAG = getClass().getSimpleName();

    private NotifySysMessageParse() {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifySysMessage, this);
    }

    public static NotifySysMessageParse getInstance() {
        if (instance == null) {
            instance = new NotifySysMessageParse();
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        PacketEvent msEvent = (PacketEvent) event;
        try {
            // Decoding comes before the receipt, so a body that fails to parse is never
            // acknowledged and goes straight to the catch block.
            HfProtocol.NotifySysMessage notifySysMessage = HfProtocol.NotifySysMessage.parseFrom(msEvent.getPacket().getBody());
            //接收回执
            receiveServer(notifySysMessage);
            Log.e(TAG, "收到系统推送过来的消息MsgId===" + notifySysMessage.getSysMsgId()
                    + "标题===" + notifySysMessage.getMsgTitle()
                    + "发送内容====" + notifySysMessage.getMsgContent()
                    + "时间===" + notifySysMessage.getMsgTime()
                    + "消息类型===" + notifySysMessage.getMsgType());
            // The receipt has already gone out at this point. A message whose sender id equals the
            // logged-in user's id is acknowledged but is neither stored, broadcast nor shown as a
            // notification.
            if(notifySysMessage.getFromId()==(MyUserUtil.getUserId())){
                return;
            }
            SysMessageModel sysMessage = HfMessageUtil.parserNotifySysMessage(notifySysMessage);
            SysMessageManager.getInstance(HFApplication.getContext()).saveSysMessage(sysMessage);
            //发送至系统消息页面实时更新消息
            Event sysmessageEvent = new Event(Source.RECEIVE_SYS_MSG);
            // Listeners of RECEIVE_SYS_MSG get the converted SysMessageModel as the event object.
            // This is the same model that was just passed to saveSysMessage.
            sysmessageEvent.setObject(sysMessage);
            EventCenter.dispatch(sysmessageEvent);
            //设置新消息通知栏提醒
            HfNotificationManager.getInstance().newSysMessageNotify(sysMessage);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }
    /**
     * 系统消息回执返回命令
     * @param notifySysMessage
     */
    private void receiveServer(HfProtocol.NotifySysMessage notifySysMessage){
        // Builds a NotifySysMessageResult holding the current user id, the pushed message's sys id
        // and result true. It wraps the result in a packet under CMD_NotifySysMessageResult and
        // dispatches it through EventCenter as a PacketEvent, the same path the request methods of
        // these parsers use to send packets.
        HfProtocol.NotifySysMessageResult.Builder notifyMessageResult = HfProtocol.NotifySysMessageResult.newBuilder();
        notifyMessageResult.setUserId(MyUserUtil.getUserId());
        notifyMessageResult.setMsgId(notifySysMessage.getSysMsgId());
        notifyMessageResult.setResult(true);
        Packet packet = new Packet(ProtoIncPB.CMD_NotifySysMessageResult);
        packet.setBody(notifyMessageResult.build().toByteArray());
        PacketEvent packetEvent = new PacketEvent(packet);
        EventCenter.dispatch(packetEvent);
    }
}
