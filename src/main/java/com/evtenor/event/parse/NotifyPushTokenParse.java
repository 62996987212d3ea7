/*
 * Sends the device's push token to the server. setPushToken builds a NotifyPushToken message with
 * the current user id, the device manufacturer, token type 1 and the token, and dispatches it
 * through EventCenter as a PacketEvent. The listener side handles no event ids, because update
 * falls straight to its default case.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.os.Build;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

/**
 * 推送
 */
public class NotifyPushTokenParse implements EventUpdateListener {
    private String TAG = this.getClass().getSimpleName();
    private static NotifyPushTokenParse instance;

    private NotifyPushTokenParse(Context context) {
    }

    public static NotifyPushTokenParse getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyPushTokenParse(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            default:
                break;
        }
    }

    public void setPushToken(String token) {
        HfProtocol.NotifyPushToken.Builder builder = HfProtocol.NotifyPushToken.newBuilder();
        // No packet is sent while the user id is 0. Nothing here retries, so a caller must call
        // again once an id is set.
        if (MyUserUtil.getUserId() == 0) {
            return;
        }
        builder.setUserId(MyUserUtil.getUserId());
        // Build.MANUFACTURER is Android's device manufacturer string, sent as the device info.
        builder.setDeviceInfo(Build.MANUFACTURER);
        builder.setTokenType(1);
        builder.setDeviceToken(token);
        Packet packet = new Packet(ProtoIncPB.CMD_NotifyPushToken);
        packet.setBody(builder.build().toByteArray());
        PacketEvent packetEvent = new PacketEvent(packet);
        // Dispatched under CMD_NotifyPushToken, on the same EventCenter bus the parsers use for
        // outgoing results.
        EventCenter.dispatch(packetEvent);
    }
}
