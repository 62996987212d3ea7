/*
 * Fetches the baby book tag list from the server and turns the reply into app events.
 * babyBookGetTag packs the current user id and a client anchor into a request packet and
 * dispatches it. The reply comes back through update, because the private constructor registers
 * this listener for the reply command. update first dispatches the heart URL from the reply. When
 * the reply holds tags, it then copies each one into a BabyBookTagModel and dispatches the list.
 * getInstance has to run before a reply arrives, since only construction registers the listener.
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
import com.evtenor.model.BabyBookTagModel;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

public class BabyBookGetTagParse implements EventUpdateListener{
    private static BabyBookGetTagParse instance;
    private String TAG = getClass().getSimpleName();
    private BabyBookGetTagParse(Context context){
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_BabyBookGetTagRes, this);
    }

    /**
     * The first call creates the instance and registers it. Later calls return that same object
     * and ignore their argument.
     */
    public static BabyBookGetTagParse getInstance(Context context){
        if(instance == null){
            instance = new BabyBookGetTagParse(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()){
            case ProtoIncPB.CMD_BabyBookGetTagRes:
                try {
                    // The event body is parsed as a tag reply. If the cast or the parse fails, the
                    // catch below only prints the trace, so no event is dispatched.
                    HfProtocol.BabyBookGetTagRes res = HfProtocol.BabyBookGetTagRes.parseFrom(((PacketEvent)event).getPacket().getBody());
                    Log.e(TAG, "res.getTagListCount()===" + res.getTagListCount() + "res.getHeartUrl()===" + res.getHeartUrl());
                    // The heart URL event goes out for every reply that parses, before the tag
                    // list is looked at and whether or not it holds tags.
                    Event eventUrl = new Event(Source.BABY_BOOK_HEART_URL);
                    eventUrl.setObject(res.getHeartUrl());
                    EventCenter.dispatch(eventUrl);

                    // An empty tag list produces no BABY_BOOK_TAG_RETURN event.
                    if (res.getTagListCount() > 0) {
                        List<BabyBookTagModel> babyBookTagModel = new ArrayList<>();
                        // Tags keep the order the server sent them in. Each model copies the tag's
                        // id, name and anchor.
                        for (HfProtocol.BabyBookGetTagRes.Tag tag : res.getTagListList()) {

                            BabyBookTagModel model = new BabyBookTagModel();
                            model.setTagId(tag.getTagId());
                            model.setTagName(tag.getTagName());
                            model.setTagAnchor(tag.getTagAnchor());
                            babyBookTagModel.add(model);
                        }
                        Event openConvEvent = new Event(Source.BABY_BOOK_TAG_RETURN);
                        openConvEvent.setObject(babyBookTagModel);
                        EventCenter.dispatch(openConvEvent);
                    } else {
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The anchor is sent as given. The result arrives later through update rather than as a return
     * value.
     */
    public void babyBookGetTag(int anchor) {
        HfProtocol.BabyBookGetTagReq.Builder builder = HfProtocol.BabyBookGetTagReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setClientAnchor(anchor);

        Packet msg = new Packet(ProtoIncPB.CMD_BabyBookGetTagReq);
        msg.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(msg));
    }
}
