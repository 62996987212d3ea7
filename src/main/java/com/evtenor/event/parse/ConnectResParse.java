/*
 * Handles the connect and authorization handshake. When a connect response arrives through update,
 * its auth key is sent back at once in an auth request, together with the previous auth value if
 * one is stored. A connect response arriving through the upload-file event center is reported as a
 * successful connection to the upload server.
 */
package com.evtenor.event.parse;

import android.text.TextUtils;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.HfEvent;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.UploadFileEventCenter;
import com.evtenor.event.UploadFileEventUpdateListener;
import com.evtenor.socket.Packet;
import com.evtenor.utils.GlobalVar;

/**
 * Description 连接,及授权的请求，返回的事件处理
 */
public class ConnectResParse implements EventUpdateListener, UploadFileEventUpdateListener {
    private String TAG = getClass().getSimpleName();
    private static ConnectResParse instance;

    /**
     * In this class the object is registered only with UploadFileEventCenter, for the connect
     * response.
     */
    private ConnectResParse() {
        UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_ConnectRes, this);
    }

    public static ConnectResParse getInstance() {
        if (instance == null) {
            instance = new ConnectResParse();
        }
        return instance;
    }

    @Override
    public void update(Event rEvent) {
        // The cast assumes every event delivered here is a packet event; a body that cannot be
        // parsed is printed and no auth request is sent.
        final PacketEvent pEvent = (PacketEvent) rEvent;
        Log.e(TAG, "update收到连接返回结果");
        try {
            //收到连接返回结果
            HfProtocol.ConnectRes connectRes = HfProtocol.ConnectRes.parseFrom(pEvent.getPacket().getBody());
            sendAuth(connectRes.getAuthKey());
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uploadFileUpdate(Event rEvent) {
        Log.e(TAG, "uploadFileUpdate");
        switch (rEvent.getId()) {
            case ProtoIncPB.CMD_ConnectRes:
                // Only the connect response triggers the success notice; other ids are ignored.
                HfEvent.connectionUpLoadServerSuccessful();
                break;
            default:
                break;

        }

    }

    private void sendAuth(String authKey) {
        //收到有通知中心key后,授权验证
        HfProtocol.AuthReq.Builder authReq = HfProtocol.AuthReq.newBuilder();
        authReq.setAuthValue(authKey);
        // Logs only whether a previous auth value exists, not the value itself.
        Log.e(TAG, "GlobalVar.getLastAuthValue() set: " + !TextUtils.isEmpty(GlobalVar.getLastAuthValue()));
        // The previous auth value is added only when it is non-empty, so a first login sends the
        // new key alone.
        if (!TextUtils.isEmpty(GlobalVar.getLastAuthValue())) {
            authReq.setLastAuthValue(GlobalVar.getLastAuthValue());
        }
        Packet packet = new Packet(ProtoIncPB.CMD_AuthReq);
        packet.setBody(authReq.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
        // The new key is stored globally only after the request is dispatched, so the previous
        // value read above is still the old one.
        GlobalVar.authValue = authKey;
        // Makes sure the AuthParse singleton exists; the returned instance is not used here.
        AuthParse.getInstance();
    }
}
