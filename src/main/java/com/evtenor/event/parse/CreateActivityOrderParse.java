/*
 * Creates trial lesson orders and turns the server's reply into app events or toasts.
 * createActivityOrderReq sends the request packet, and the singleton, subscribed to the order
 * response, parses the reply in update. Return code 0 builds an order model and dispatches it as
 * an event chosen by order status; codes 1 and 2 and any other code each show a different toast.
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
import com.evtenor.model.CreateActivityModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

/**
 * Description 创建体验课订单
 */

public class CreateActivityOrderParse implements EventUpdateListener {

    private String TAG = getClass().getSimpleName();
    private static CreateActivityOrderParse instance;

    /**
     * Subscribes to the order response once, when the singleton is first created.
     */
    private CreateActivityOrderParse(Context context) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_CreateActivityOrderRes, this);
    }

    public static CreateActivityOrderParse getInstance(Context context) {
        if (instance == null) {
            instance = new CreateActivityOrderParse(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()){
            case ProtoIncPB.CMD_CreateActivityOrderRes:
                try {
                    HfProtocol.CreateActivityOrderRes activityOrderRes = HfProtocol.CreateActivityOrderRes.parseFrom
                            (((PacketEvent)event).getPacket().getBody());
                    Log.e(TAG,"res.getReturnCode()===="+activityOrderRes.getReturnCode()+"res.getOrderStatus()==="+activityOrderRes
                            .getOrderStatus());
                    // Return code 0 means the order exists; its id, price, status and time are
                    // copied into the model sent with the event.
                    if(activityOrderRes.getReturnCode()==0){
                        CreateActivityModel activityModel = new CreateActivityModel();
                        activityModel.setOrderId(activityOrderRes.getOrderId());
                        activityModel.setOrderPrice(activityOrderRes.getOrderPrice());
                        activityModel.setOrderStatus(activityOrderRes.getOrderStatus());
                        activityModel.setOrderTime(activityOrderRes.getOrderTime());
                        Event rEvent;
                        // Order status 1 is the paid case and is sent as ACTIVITY_CREATE_RESULT;
                        // any other status means the order was only created and is sent as
                        // SOCIAL_CLASS_CREATE_SUCCESS.
                        if(activityOrderRes.getOrderStatus()==1){
                            //支付成功
                            rEvent = new Event(Source.ACTIVITY_CREATE_RESULT);
                        }else {
                            //订单创建成功
                            rEvent = new Event(Source.SOCIAL_CLASS_CREATE_SUCCESS);
                        }
                        rEvent.setObject(activityModel);
                        EventCenter.dispatch(rEvent);
                    }else if(activityOrderRes.getReturnCode()==1){
                        //余票不足
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort(HFApplication.getContext(), "当前余票不足,请更改课时或票种");
                            }
                        });
                    }else if(activityOrderRes.getReturnCode()==2){
                        //服务端错误
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort(HFApplication.getContext(), "服务器错误");
                            }
                        });
                    }else {
                        //已经报过该节体验课
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort(HFApplication.getContext(), "您已经报过这节课了");
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Sends the lesson, ticket type and ticket count for the current user; the reply arrives in
     * update.
     */
    public void createActivityOrderReq(int lessonId, int ticketId,int ticketCnt) {
        HfProtocol.CreateActivityOrderReq.Builder request = HfProtocol.CreateActivityOrderReq.newBuilder();
        request.setUserId(MyUserUtil.getUserId());
        request.setLessonId(lessonId);
        request.setTicketId(ticketId);
        request.setTicketCnt(ticketCnt);
        Packet packet = new Packet(ProtoIncPB.CMD_CreateActivityOrderReq);
        packet.setBody(request.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }


}
