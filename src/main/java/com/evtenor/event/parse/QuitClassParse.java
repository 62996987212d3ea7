/*
 * Sends quit-class requests and turns their responses into app events. quitClass builds a protobuf
 * request with the current user id and the class id, wraps it in a Packet and dispatches it
 * through EventCenter. The constructor registers this listener for the matching response command,
 * so getInstance must have run before a response arrives for update to see it. A return code of
 * zero becomes a QUIT_CLASS_SUCCESS event carrying the class id from the response. Any other code
 * shows a short toast on the UI thread.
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

public class QuitClassParse implements EventUpdateListener {

    private static QuitClassParse instance;
    private String TAG = getClass().getSimpleName();

    private QuitClassParse(Context ctx) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_QuitClassRes, this);
    }

    /**
     * Creates the instance, and registers it with EventCenter, on the first call only; later calls
     * return the same object and the context is not used.
     */
    public static QuitClassParse getInstance(Context ctx) {
        if (instance == null) {
            instance = new QuitClassParse(ctx);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_QuitClassRes:
                try {
                    HfProtocol.QuitClassRes quitClassRes = null;
                    quitClassRes = HfProtocol.QuitClassRes.parseFrom(((PacketEvent) event).getPacket().getBody());

                    // Only zero counts as success, and a failure dispatches no event, so listeners
                    // waiting for success hear nothing.
                    if (quitClassRes.getReturnCode() == 0) {
                        Event e = new Event(Source.QUIT_CLASS_SUCCESS);
                        e.setObject(quitClassRes.getClassId());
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
                    //解析异常
                }
                break;
        }
    }

    public void quitClass(int classId) {
        HfProtocol.QuitClassReq.Builder builder = HfProtocol.QuitClassReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setClassId(classId);
        Packet packet = new Packet(ProtoIncPB.CMD_QuitClassReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }
}
