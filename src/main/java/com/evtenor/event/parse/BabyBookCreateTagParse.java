/*
 * Creates a tag on the server and reports the created tag to the app. createTag sends the user id
 * and tag name under CMD_BabyBookCreateTagReq. The reply reaches update through the
 * CMD_BabyBookCreateTagRes registration. On result code 0, update builds a BabyBookTagModel from
 * the returned id and name and dispatches CREATE_TAG_SUCCESS. Any other code only shows a toast,
 * and no failure event is sent.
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
import com.evtenor.model.BabyBookTagModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

/**
 * Description : 创建发布标签
 */
public class BabyBookCreateTagParse  implements EventUpdateListener {

    /**
     * Lazily created singleton; its construction registers the reply listener, so getInstance must
     * run before createTag.
     */
    private static BabyBookCreateTagParse instance;
    private String TAG = getClass().getSimpleName();


    private BabyBookCreateTagParse(Context context) {

        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_BabyBookCreateTagRes, this);
    }

    public static BabyBookCreateTagParse getInstance(Context context) {
        if (instance == null) {
            instance = new BabyBookCreateTagParse(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {

        if (event.getId() == ProtoIncPB.CMD_BabyBookCreateTagRes) {
            try {

                PacketEvent pEvent = (PacketEvent) event;
                final HfProtocol.BabyBookCreateTagRes res = HfProtocol.BabyBookCreateTagRes.parseFrom(pEvent.getPacket().getBody());
                // Here 0 means success, unlike the payment parsers, where 1 does.
                if (res.getResultCode() == 0) {
                    BabyBookTagModel tagModel = new BabyBookTagModel();
                    tagModel.setTagId(res.getTagId());
                    tagModel.setTagName(res.getTagName());
                    // The success event carries the server's tag id and name and is dispatched on
                    // the delivering thread, not the UI thread.
                    Event bbEvent = new Event(Source.CREATE_TAG_SUCCESS);
                    bbEvent.setObject(tagModel);
                    EventCenter.dispatch(bbEvent);
                }else {
                    // The failure path only toasts; listeners waiting for a tag get no event and
                    // must not block on one.
                    HFApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort(HFApplication.getContext(),"服务器错误,请重试");
                        }
                    });
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param tagName 标签名
     */
    public void createTag(String tagName) {
        // The request has no tag id; the id comes only from the server's reply.
        HfProtocol.BabyBookCreateTagReq.Builder builder = HfProtocol.BabyBookCreateTagReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setTagName(tagName);

        Packet packet = new Packet(ProtoIncPB.CMD_BabyBookCreateTagReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

}
