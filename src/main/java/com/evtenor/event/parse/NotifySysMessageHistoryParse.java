/*
 * Saves system messages that the server sends as history. Each NotifySysMessageHistory packet is
 * decoded, converted to a SysMessageModel by HfMessageUtil and stored through SysMessageManager.
 * The constructor registers the singleton for CMD_NotifySysMessageHistory, so getInstance must run
 * once before history packets arrive. Unlike the live system-message parser, it sends no receipt,
 * keeps messages sent by the user and raises no UI event or notification.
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
import com.evtenor.utils.HfMessageUtil;

/**
 * 获取系统消息历史记录
 */
public class NotifySysMessageHistoryParse implements EventUpdateListener {
    private static NotifySysMessageHistoryParse instance;
    private final String TAG = getClass().getSimpleName();

    private NotifySysMessageHistoryParse() {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifySysMessageHistory, this);
    }

    public static NotifySysMessageHistoryParse getInstance() {
        if (instance == null) {
            instance = new NotifySysMessageHistoryParse();
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        // The event id is not checked. The handler relies on being registered only for the history
        // command.
        PacketEvent msEvent = (PacketEvent) event;
        try {
            HfProtocol.NotifySysMessageHistory notifySysMessageHistory = HfProtocol.NotifySysMessageHistory.parseFrom(msEvent.getPacket().getBody());
            Log.e(TAG, "收到系统消息MsgId===" + notifySysMessageHistory.getSysMsgId()
                    + "标题===" + notifySysMessageHistory.getMsgTitle()
                    + "发送内容====" + notifySysMessageHistory.getMsgContent()
                    + "时间===" + notifySysMessageHistory.getMsgTime()
                    + "消息类型===" + notifySysMessageHistory.getMsgType());
            SysMessageModel sysMessage = HfMessageUtil.parserNotifySysMessageHistory(notifySysMessageHistory);
            SysMessageManager.getInstance(HFApplication.getContext()).saveSysMessage(sysMessage);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }
}
