/*
 * Places album orders and reports the outcome as app events. createAlbumOrder sends the order with
 * the user, school, album and consignee details, and the singleton, subscribed to the order
 * response, dispatches a success event carrying the order id or a failure event with no payload.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

/**
 * Description 创建相册的订单处理
 */

public class CreateAlbumOrderParse implements EventUpdateListener {

    private String TAG = getClass().getSimpleName();
    private static CreateAlbumOrderParse instance;

    /**
     * Subscribes to the album order response once, when the singleton is first created.
     */
    private CreateAlbumOrderParse(Context context) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_CreateAlbumOrderRes, this);
    }

    public static CreateAlbumOrderParse getInstance(Context context) {
        if (instance == null) {
            instance = new CreateAlbumOrderParse(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()){
            case ProtoIncPB.CMD_CreateAlbumOrderRes:
                try {
                    HfProtocol.CreateAlbumOrderRes albumOrderRes = HfProtocol.CreateAlbumOrderRes.parseFrom
                            (((PacketEvent)event).getPacket().getBody());
                    Log.e(TAG,"res.getResult==="+albumOrderRes.getResult()+"res.getOrderId===="+albumOrderRes.getOrderId());
                    // Result 0 is success and the event carries the order id; any other result
                    // sends the failure event with no object attached.
                    if(albumOrderRes.getResult()==0){
                        Event rEvent = new Event(Source.ALBUM_RESERVE_SUCCESS);
                        rEvent.setObject(albumOrderRes.getOrderId());
                        EventCenter.dispatch(rEvent);
                    }else{
                        Event rEvent = new Event(Source.ALBUM_RESERVE_FAIL);
                        EventCenter.dispatch(rEvent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    public void createAlbumOrder(int schoolId,final int albumId,String consigneeName,
                                 String consigneeTel,String consigneeAddress,String consigneeDesc,String schoolName,final int orderType) {
        HfProtocol.CreateAlbumOrderReq.Builder request = HfProtocol.CreateAlbumOrderReq.newBuilder();
        request.setUserId(MyUserUtil.getUserId());
        // The stored icon is a string: empty becomes 0, otherwise it is parsed as an int, and a
        // non-numeric value throws NumberFormatException here, so nothing is sent.
        request.setUserIcon(TextUtils.isEmpty(MyUserUtil.getIconUrl())?0:Integer.parseInt(MyUserUtil.getIconUrl()));
        request.setUserName(MyUserUtil.getUserName());
        request.setSchoolId(schoolId);
        request.setSchoolName(schoolName);
        request.setAlbumId(albumId);
        request.setConsigneeName(consigneeName);
        request.setConsigneeTel(consigneeTel);
        request.setConsigneeAddress(consigneeAddress);
        request.setConsigneeDesc(consigneeDesc);
        // The order type is passed through unchanged; its values are defined by the server
        // protocol.
        request.setOrderType(orderType);
        request.setUserId(MyUserUtil.getUserId());
        Packet packet = new Packet(ProtoIncPB.CMD_CreateAlbumOrderReq);
        packet.setBody(request.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }


}
