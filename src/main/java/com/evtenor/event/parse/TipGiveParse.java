/*
 * Gives tips on a photo for the current user and turns the server's answer into one of three
 * events. tipGive builds the request with the user id, photo id and tip count, and dispatches it
 * as a PacketEvent through EventCenter. The singleton, registered for the response command when
 * first created, parses the reply in update. Code 0 dispatches GIVE_TIP_SUCCESS with the full
 * reply, and code 1 dispatches GIVE_TIP_NOT_ENOUGH with no payload. Code 3 converts the reply's
 * user list into TipUserModel objects and dispatches them as GIVE_TIP_ONESELF.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.model.TipUserModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tip give解析
 */
public class TipGiveParse implements EventUpdateListener {

    private String TAG = getClass().getSimpleName();
    private static TipGiveParse instance;

    private TipGiveParse(Context ct) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_TipGiveRes, this);
    }

    public static TipGiveParse getInstance(Context ct) {
        if (instance == null) {
            instance = new TipGiveParse(ct);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_TipGiveRes:
                try {
                    byte[] bytes = ((PacketEvent) event).getPacket().getBody();
                    HfProtocol.TipGiveRes res = HfProtocol.TipGiveRes.parseFrom(bytes);
                    // Codes other than 0, 1 and 3 reach no branch, so they are only logged and
                    // listeners get no event.
                    Log.e(TAG, "res.getReturnCode()===" + res.getReturnCode());
                    if (res.getReturnCode() == 0) {
                        Event e = new Event(Source.GIVE_TIP_SUCCESS);
                        e.setObject(res);
                        EventCenter.dispatch(e);
                    } else if (res.getReturnCode() == 1) {//相片无效
                        EventCenter.dispatch(new Event(Source.GIVE_TIP_NOT_ENOUGH));
                    } else if (res.getReturnCode() == 3) {//对方不接受红花
                        // Each protobuf user is copied field by field into a TipUserModel, keeping
                        // the reply's order. With no users, an empty list is still dispatched.
                        List<TipUserModel> list = new ArrayList<>();
                        if (res.getUserListCount() > 0) {
                            for (HfProtocol.TipGiveRes.User user : res.getUserListList()) {
                                TipUserModel model = new TipUserModel();
                                model.setUserIcon(user.getUserIcon());
                                model.setUserId(user.getUserId());
                                model.setUserName(user.getUserName());
                                model.setUserCnt(user.getUserCnt());
                                list.add(model);
                            }
                        }
                        Event e = new Event(Source.GIVE_TIP_ONESELF);
                        e.setObject(list);
                        EventCenter.dispatch(e);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * photoId and tipCnt are sent unchanged.
     */
    public void tipGive(int photoId, int tipCnt) {
        HfProtocol.TipGiveReq.Builder builder = HfProtocol.TipGiveReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setPhotoId(photoId);
        builder.setTipCnt(tipCnt);
        Packet packet = new Packet(ProtoIncPB.CMD_TipGiveReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }


}
