/*
 * Handles the server's authentication reply. On success it starts the automatic login and then
 * asks for a resource update; on failure it posts a toast to the UI thread. The singleton
 * registers only for CMD_AuthRes.
 */
package com.evtenor.event.parse;

import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.UpdateResourceParse;

/**
 * Description : 认证
 */

public class AuthParse implements EventUpdateListener {

    private static AuthParse instance;
    private String TAG = getClass().getSimpleName();

    private AuthParse() {

        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_AuthRes, this);
    }

    public static AuthParse getInstance() {
        if (instance == null) {
            instance = new AuthParse();
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        // There is no event id check; the cast depends on this listener being registered for
        // CMD_AuthRes alone.
        PacketEvent pEvent = (PacketEvent) event;
        try {
            HfProtocol.AuthRes res = HfProtocol.AuthRes.parseFrom(pEvent.getPacket().getBody());
            if (res.getResult()) {
                Log.e(TAG, "认证成功" + this);
                // Auto login is started before the resource update request is sent.
                MyUserUtil.autoLogin();
                UpdateResourceParse.getInstance(HFApplication.getContext()).updateResourceReq();
            } else {
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(HFApplication.getContext(), "认证失败！");
                    }
                });
            }
        } catch (InvalidProtocolBufferException e) {

            e.printStackTrace();
        }

    }

}
