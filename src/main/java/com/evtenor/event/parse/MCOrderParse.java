/*
 * Sends a course order request and reacts to the server's reply. The singleton registers for
 * CMD_MCOrderRes in its constructor. createMCOrderReq dispatches a request carrying the current
 * user id and the course id. update parses the reply and, on return code 0, dispatches
 * MC_ORDER_CREAT_SUCCESS with an MCOrderModel; for codes 1 and 9999 it shows a toast instead.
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
import com.evtenor.model.MCOrderModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

/**
 * 课程
 *
 */
public class MCOrderParse implements EventUpdateListener {
    private static MCOrderParse instance;

    private MCOrderParse(Context context) {

        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_MCOrderRes, this);
    }

    private String TAG = getClass().getSimpleName();

    public static MCOrderParse getInstance(Context context) {
        if (instance == null) {
            instance = new MCOrderParse(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_MCOrderRes:
                try {
                    // Parse or cast failures land in the catch below and are only printed, so
                    // neither a success event nor a toast follows.
                    HfProtocol.MCOrderRes res = HfProtocol.MCOrderRes.parseFrom(((PacketEvent) event).getPacket().getBody());
                    Log.e(TAG, "res.getReturnCode()====" + res.getReturnCode() + "res.getOrderId()===" + res.getOrderId());
                    // Only codes 0, 1 and 9999 are handled; any other return code is logged above
                    // and otherwise ignored.
                    if (res.getReturnCode() == 0) {
                        // The model carries the order id, platform id and total fee for listeners
                        // of the success event.
                        MCOrderModel model = new MCOrderModel();
                        model.setOrderId(res.getOrderId());
                        model.setPlatformId(res.getPlatformId());
                        model.setTotalFee(res.getTotalFee());
                        Event e = new Event(Source.MC_ORDER_CREAT_SUCCESS);
                        e.setObject(model);
                        EventCenter.dispatch(e);
                    } else if (res.getReturnCode() == 1) {
                        // Code 1 means the course has already been bought. The toast is posted
                        // through runOnUiThread so it shows on the UI thread, whichever thread
                        // delivers the response.
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort(HFApplication.getContext(), "当前课程已经购买过了");
                            }
                        });
                    } else if (res.getReturnCode() == 9999) {
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort(HFApplication.getContext(), "服务器错误");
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
     * The request holds only the user id and course id; the result arrives later through update,
     * not as a return value.
     */
    public void createMCOrderReq( int courseId) {
        HfProtocol.MCOrderReq.Builder builder = HfProtocol.MCOrderReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setCourseId(courseId);
        Packet pkt = new Packet(ProtoIncPB.CMD_MCOrderReq);
        pkt.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(pkt));
    }
}
