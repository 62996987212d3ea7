/*
 * Asks the server for the payment state of an order and reacts to the answer. queryBillStateEvent
 * sends a QueryBillStateReq with the current user id and the order id through EventCenter. The
 * reply comes back as CMD_QueryBillStateRes, for which the constructor registered the singleton.
 * update decodes the reply and branches on its return code. Code 1 broadcasts
 * QUERY_BILL_STATE_RETURN, codes 2 to 5 show a short toast on the UI thread, and any other code
 * does nothing.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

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
 * 查询订单状态
 */
public class QueryBillStateParse implements EventUpdateListener {

    /**
     * Lazily created without locking on the first getInstance call. Registration with EventCenter
     * happens once, in the constructor.
     */
    private static QueryBillStateParse instance;
    private String TAG = getClass().getSimpleName();

    private QueryBillStateParse(Context context) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_QueryBillStateRes, this);
    }

    public static QueryBillStateParse getInstance(Context context) {
        if (instance == null) {
            instance = new QueryBillStateParse(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_QueryBillStateRes:

                PacketEvent packetEvent = (PacketEvent) event;
                try {
                    final HfProtocol.QueryBillStateRes res = HfProtocol.QueryBillStateRes.parseFrom(packetEvent.getPacket().getBody());
                    Log.e(TAG, "res.getReturnCode()===" + res.getReturnCode());
                    // Only code 1 produces an event. Codes 2 to 5 only inform the user, so a
                    // screen waiting for QUERY_BILL_STATE_RETURN gets no callback for them. For
                    // example, a reply with code 3 shows the already-paid message and ends there.
                    switch (res.getReturnCode()) {
                        case 1:
                            EventCenter.dispatch(new Event(Source.QUERY_BILL_STATE_RETURN));
                            break;
                        case 2://余额不足
                            // Each toast is posted through runOnUiThread on the application
                            // object, so update can run on any thread and the toast is still shown
                            // on the UI thread.
                            HFApplication.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    T.showShort(HFApplication.getContext(), "余额不足");
                                }
                            });
                            break;
                        case 3://商户订单已支付
                            HFApplication.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    T.showShort(HFApplication.getContext(), "商户订单已支付");
                                }
                            });
                            break;
                        case 4://当前订单已关闭, 请重新提交订单
                            HFApplication.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    T.showShort(HFApplication.getContext(), "当前订单已关闭, 请重新提交订单");
                                }
                            });
                            break;
                        case 5://系统错误
                            HFApplication.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    T.showShort(HFApplication.getContext(), "系统错误, 请重新提交订单");
                                }
                            });
                            break;
                    }
                } catch (Exception e) {
                    // Decoding failures are printed and swallowed, so the user sees neither a
                    // toast nor an event for a malformed reply.
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    public void queryBillStateEvent(int orderID) {
        // The reply is matched only by its command id. update reads no order id back, so two
        // queries in flight cannot be told apart by their answers.
        HfProtocol.QueryBillStateReq.Builder builder = HfProtocol.QueryBillStateReq.newBuilder();
        builder.setUserID(MyUserUtil.getUserId());
        builder.setOrderID(orderID);
        Packet packet = new Packet(ProtoIncPB.CMD_QueryBillStateReq);
        packet.setBody(builder.build().toByteArray());
        PacketEvent packetEvent = new PacketEvent(packet);
        EventCenter.dispatch(packetEvent);
    }
}
