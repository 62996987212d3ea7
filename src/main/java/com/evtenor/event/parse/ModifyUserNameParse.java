/*
 * Requests a change of the current user's name and handles the reply. The constructor registers
 * the singleton for CMD_ModifyUserNameRes. modifyUserName dispatches a request with the user id,
 * the stored MD5 password and the new name. On return code 0, update dispatches
 * MODIFY_USERNAME_SUCCESS with the name from the reply; on any other code it shows a server-error
 * toast.
 */
package com.evtenor.event.parse;

import android.content.Context;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

public class ModifyUserNameParse implements EventUpdateListener {
    private static ModifyUserNameParse instance;

    private ModifyUserNameParse(Context context) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ModifyUserNameRes, this);
    }
    private String TAG = getClass().getSimpleName();
    public static ModifyUserNameParse getInstance(Context context) {
        if (instance == null) {
            instance = new ModifyUserNameParse(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_ModifyUserNameRes:// ModifyUserName
                try {
                    HfProtocol.ModifyUserNameRes pkt = HfProtocol.ModifyUserNameRes.parseFrom(((PacketEvent) event).getPacket().getBody());
                    // Every nonzero code gets the same retry toast. The success event carries the
                    // name read from the response, not the string passed to modifyUserName.
                    if (pkt.getReturnCode() == 0) {
                        Event e = new Event(Source.MODIFY_USERNAME_SUCCESS);
                        e.setObject(pkt.getUserNewName());
                        EventCenter.dispatch(e);
                    } else {
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort(HFApplication.getContext(), "服务器错误,请重试");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void modifyUserName(String modifyUserName) {
        // Only null is rejected, so an empty name is still sent. A missing stored password also
        // returns early, with no event and no toast.
        if (modifyUserName == null) {
            return;
        }
        String psw = MyUserUtil.getMd5PassWord();
        if (psw == null) return;
        HfProtocol.ModifyUserNameReq.Builder requestBuilder = HfProtocol.ModifyUserNameReq.newBuilder();
        requestBuilder.setUserId(MyUserUtil.getUserId());
        requestBuilder.setUserPassword(psw);
        requestBuilder.setUserNewName(modifyUserName);
        Packet pkt = new Packet(ProtoIncPB.CMD_ModifyUserNameReq);
        pkt.setBody(requestBuilder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(pkt));
    }
}
