/*
 * Requests cashing out a number of tips for the current user and reports the outcome. tipEncash
 * builds the request with the user id and count and dispatches it as a PacketEvent through
 * EventCenter. The singleton, registered for the response command in its constructor, parses the
 * reply in update. Return code 0 dispatches TIP_ENCASH_SUCCESS with no payload, code 1 shows a
 * server-error toast, and any other code shows an insufficient-balance toast.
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

/**
 * Tip encash解析
 */
//CMD_TipEncashRes

public class TipEncashParse implements EventUpdateListener {

    private String TAG = getClass().getSimpleName();
    private static TipEncashParse instance;

    private TipEncashParse(Context ct) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_TipEncashRes, this);
    }

    public static TipEncashParse getInstance(Context ct) {
        if (instance == null) {
            instance = new TipEncashParse(ct);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_TipEncashRes:
                try {
                    byte[] bytes = ((PacketEvent) event).getPacket().getBody();
                    HfProtocol.TipEncashRes res = HfProtocol.TipEncashRes.parseFrom(bytes);
                    // The codes are checked in order 0, 1, then everything else. A code such as 2
                    // or -1 falls to the last branch and shows the balance message. A parse
                    // failure is only printed.
                    if (res.getReturnCode() == 0) {
                        Event e = new Event(Source.TIP_ENCASH_SUCCESS);
                        //此处暂时无数据
                        EventCenter.dispatch(e);
                    } else if (res.getReturnCode() == 1) {//服务器错误
                        // Both toasts are posted to the UI thread so they display there regardless
                        // of which thread runs update.
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort(HFApplication.getContext(), "服务器错误,请重试");
                            }
                        });
                    } else {//超过兑换范围
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort(HFApplication.getContext(), "抱歉,红花余额不足");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * tipCnt is sent unchanged; the server decides whether it is within range.
     */
    public void tipEncash(int tipCnt) {
        HfProtocol.TipEncashReq.Builder builder = HfProtocol.TipEncashReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setTipCnt(tipCnt);
        Packet packet = new Packet(ProtoIncPB.CMD_TipEncashReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }


}
