/*
 * Sends the current user's photo price to the server and reports the result. setPhotoPrice builds
 * the request and dispatches it as a PacketEvent through EventCenter. The singleton, registered
 * for the response command when getInstance first creates it, parses the reply in update. A return
 * code of 0 re-dispatches the server's price as SET_PHOTO_PRICE_COMPLETE; any other code shows an
 * error toast instead.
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
 * Set photo price解析者
 */
//CMD_SetPhotoPriceRes
public class SetPhotoPriceParse implements EventUpdateListener {


    private String TAG = getClass().getSimpleName();
    private static SetPhotoPriceParse instance;

    private SetPhotoPriceParse(Context ct) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SetPhotoPriceRes, this);
    }

    public static SetPhotoPriceParse getInstance(Context ct) {
        if (instance == null) {
            instance = new SetPhotoPriceParse(ct);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_SetPhotoPriceRes:
                try {
                    byte[] bytes = ((PacketEvent) event).getPacket().getBody();
                    HfProtocol.SetPhotoPriceRes res = HfProtocol.SetPhotoPriceRes.parseFrom(bytes);
                    // Only code 0 counts as success; every non-zero code, whatever its value, gets
                    // the same toast and no event.
                    if (res.getReturnCode() == 0) {
                        Event e = new Event(Source.SET_PHOTO_PRICE_COMPLETE);
                        // The price placed on the event comes from the reply, so listeners see the
                        // value the server stored.
                        e.setObject(res.getPrice());
                        EventCenter.dispatch(e);
                    } else {//其他错误
                        // Posted with runOnUiThread so the toast is shown on the UI thread,
                        // whichever thread delivers the event.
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

    /**
     * The price is sent as given, with no range check.
     */
    public void setPhotoPrice(int price) {
        HfProtocol.SetPhotoPriceReq.Builder builder = HfProtocol.SetPhotoPriceReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setPrice(price);
        Packet packet = new Packet(ProtoIncPB.CMD_SetPhotoPriceReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }


}
