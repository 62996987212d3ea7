/*
 * Creates an order to buy a number of coins and hands the order details to listeners. tipOrder
 * builds the request with the user id and coin count and dispatches it as a PacketEvent through
 * EventCenter. The singleton, registered for the response command in its constructor, parses the
 * reply in update. A return code of 0 turns the order id, total fee and platform id into a
 * TipOrderModel, dispatched as BUY_FLOWER_ORDER_RETURN; any other code shows an error toast.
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
import com.evtenor.model.TipOrderModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

/**
 * Tip order解析
 */
// CMD_TipOrderRes
public class TipOrderParse implements EventUpdateListener {

    private String TAG = getClass().getSimpleName();
    private static TipOrderParse instance;

    private TipOrderParse(Context ct) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_TipOrderRes, this);
    }

    public static TipOrderParse getInstance(Context ct) {
        if (instance == null) {
            instance = new TipOrderParse(ct);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_TipOrderRes:
                try {
                    byte[] bytes = ((PacketEvent) event).getPacket().getBody();
                    HfProtocol.TipOrderRes res = HfProtocol.TipOrderRes.parseFrom(bytes);
                    // Only code 0 produces an event; every other code ends in the same toast, and
                    // a parse failure is only printed.
                    if (res.getReturnCode() == 0) {
                        TipOrderModel model = new TipOrderModel();
                        model.setOrderId(res.getOrderId());
                        // The model's order price is taken from the reply's total fee, not
                        // computed locally from coinCount.
                        model.setOrderPrice(res.getTotalFee());
                        model.setPlatformId(res.getPlatformId());
                        Event e = new Event(Source.BUY_FLOWER_ORDER_RETURN);
                        e.setObject(model);
                        EventCenter.dispatch(e);
                    } else {//服务器错误
                        // Posted to the UI thread so the toast shows there whatever thread
                        // delivers the response.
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
     * coinCount is sent as given; the price comes back in the response.
     */
    public void tipOrder(int coinCount) {
        HfProtocol.TipOrderReq.Builder builder = HfProtocol.TipOrderReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setCoinCount(coinCount);
        Packet packet = new Packet(ProtoIncPB.CMD_TipOrderReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }


}
