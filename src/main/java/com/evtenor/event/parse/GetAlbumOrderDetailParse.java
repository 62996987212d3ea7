/*
 * Requests the details of one album order and republishes them as an AlbumOrderDetailModel.
 * getAlbumOrderDetail sends the user id and the order id as a GetAlbumOrderDetailsReq PacketEvent
 * through EventCenter. update() handles CMD_GetAlbumOrderDetailsRes, which the private constructor
 * registers for when getInstance first runs. Each parsed response yields exactly one
 * ALBUM_ORDER_DETAIL_RETURN event carrying the model. The response's fields are not checked, so
 * fields the server leaves unset arrive as protobuf defaults.
 */
package com.evtenor.event.parse;

import android.content.Context;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.AlbumOrderDetailModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

/**
 * 订单详情
 */
public class GetAlbumOrderDetailParse implements EventUpdateListener {
    private static GetAlbumOrderDetailParse instance;
    private String TAG = this.getClass().getSimpleName();

    private GetAlbumOrderDetailParse(Context appContext) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetAlbumOrderDetailsRes, this);
    }

    /**
     * The first call creates the instance and registers it for CMD_GetAlbumOrderDetailsRes; every
     * later call returns that same object.
     */
    public static GetAlbumOrderDetailParse getInstance(Context appContext) {
        if (instance == null) {
            instance = new GetAlbumOrderDetailParse(appContext);
        }
        return instance;
    }

    public void getAlbumOrderDetail(String orderId) {
        HfProtocol.GetAlbumOrderDetailsReq.Builder request = HfProtocol.GetAlbumOrderDetailsReq.newBuilder();
        request.setUserId(MyUserUtil.getUserId());
        // The order id is sent exactly as given; nothing here checks it for null or empty.
        request.setOrderId(orderId);
        Packet packet = new Packet(ProtoIncPB.CMD_GetAlbumOrderDetailsReq);
        packet.setBody(request.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_GetAlbumOrderDetailsRes:
                try {
                    byte[] body = ((PacketEvent) event).getPacket().getBody();
                    HfProtocol.GetAlbumOrderDetailsRes response = HfProtocol.GetAlbumOrderDetailsRes.parseFrom(body);

                    // A fresh model is built for each response, and every field is copied straight
                    // across from the response with no checks or conversion.
                    AlbumOrderDetailModel albumOrderDetailModel = new AlbumOrderDetailModel();
                    albumOrderDetailModel.setUserId(response.getUserId());
                    albumOrderDetailModel.setUserIcon(response.getUserIcon());
                    albumOrderDetailModel.setUserName(response.getUserName());
                    albumOrderDetailModel.setOrderId(response.getOrderId());
                    albumOrderDetailModel.setOrderType(response.getOrderType());
                    albumOrderDetailModel.setOrderStatus(response.getOrderStatus());
                    albumOrderDetailModel.setOrderCreateTime(response.getOrderCreateTime());
                    albumOrderDetailModel.setOrderPayTime(response.getOrderPayTime());
                    albumOrderDetailModel.setSchoolName(response.getSchoolName());
                    albumOrderDetailModel.setAlbumId(response.getAlbumId());
                    albumOrderDetailModel.setAlbumIcon(response.getAlbumIcon());
                    albumOrderDetailModel.setAlbumName(response.getAlbumName());
                    albumOrderDetailModel.setAlbumMoney(response.getAlbumMoney());
                    albumOrderDetailModel.setConsigneeName(response.getConsigneeName());
                    albumOrderDetailModel.setConsigneeTel(response.getConsigneeTel());
                    albumOrderDetailModel.setConsigneeAddress(response.getConsigneeAddress());
                    albumOrderDetailModel.setConsigneeDesc(response.getConsigneeDesc());
                    albumOrderDetailModel.setCanDownload(response.getCanDownload());

                    // The dispatched event is the only way the model leaves this class; nothing
                    // keeps a reference to it afterwards.
                    Event e = new Event(Source.ALBUM_ORDER_DETAIL_RETURN);
                    e.setObject(albumOrderDetailModel);
                    EventCenter.dispatch(e);
                } catch (Exception e) {
                    // On a parse failure or a wrong event type, the stack trace is printed and
                    // ALBUM_ORDER_DETAIL_RETURN is not dispatched.
                    e.printStackTrace();
                }
                break;
        }
    }
}
