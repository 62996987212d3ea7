/*
 * Asks the server to link photos to tags and reports whether it accepted the request.
 * babyBookSetPhotoTag packs the user id, the photo ids and the tag ids into a request packet and
 * dispatches it. The reply reaches update because the private constructor registers for the reply
 * command, so getInstance has to be called first. A result code of 0 dispatches a success event.
 * Any other code shows a short error toast on the UI thread.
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

import java.util.List;

public class BabyBookSetPhotoTagParse implements EventUpdateListener {
    private static BabyBookSetPhotoTagParse instance;
    private String TAG = getClass().getSimpleName();

    private BabyBookSetPhotoTagParse(Context context){
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_BabyBookSetPhotoTagRes, this);
    }

    /**
     * Lazily creates the single registered instance. The argument is ignored once the instance
     * exists.
     */
    public static BabyBookSetPhotoTagParse getInstance(Context context){
        if(instance == null){
            instance = new BabyBookSetPhotoTagParse(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()){
            case ProtoIncPB.CMD_BabyBookSetPhotoTagRes:
                try {
                    // A failed cast or parse ends in the catch, which only prints the trace, so
                    // neither success nor the toast follows.
                    HfProtocol.BabyBookSetPhotoTagRes res = HfProtocol.BabyBookSetPhotoTagRes.parseFrom(((PacketEvent) event).getPacket().getBody());
                    // Only 0 counts as success. For example, a code of 1 or -1 takes the toast
                    // branch.
                    if (res.getResultCode() == 0) {

                        Event eventTag = new Event(Source.SET_PHOTO_TAG_SUCCESS);
                        EventCenter.dispatch(eventTag);
                    } else {
                        // The toast is posted to the UI thread rather than shown from whichever
                        // thread delivered the event.
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                T.showShort(HFApplication.getContext(),"服务器错误,请重试");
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
     * Both lists go into separate repeated fields in the order given. Nothing here pairs photo ids
     * with tag ids or checks that the lists have the same length.
     */
    public void babyBookSetPhotoTag(List<Integer> photoIdList, List<Integer> tagIdlist) {

        HfProtocol.BabyBookSetPhotoTagReq.Builder babyBookSetPhotoTagReq = HfProtocol.BabyBookSetPhotoTagReq.newBuilder();
        babyBookSetPhotoTagReq.setUserId(MyUserUtil.getUserId());
        babyBookSetPhotoTagReq.addAllPhotoId(photoIdList);
        babyBookSetPhotoTagReq.addAllTagId(tagIdlist);

        Packet msg = new Packet(ProtoIncPB.CMD_BabyBookSetPhotoTagReq);
        msg.setBody(babyBookSetPhotoTagReq.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(msg));
    }
}
