/*
 * Saves class album photos into the user's own album through the event bus. savePhotoToMyAlbum
 * packs the user id, each photo's id and author id, and the source class id into one request
 * packet and dispatches it. The singleton is registered for the response command when first
 * created and parses the reply in update. Return code zero raises SAVE_PHOTO_TO_MY_ALBUM_SUCCESS
 * with no payload, so listeners learn only that the save worked. Other codes show a toast on the
 * UI thread.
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
import com.evtenor.model.AlbumPhotos;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

import java.util.List;

public class SavePhotoToMyAlbumParse implements EventUpdateListener {

    private static SavePhotoToMyAlbumParse instance;
    private String TAG = getClass().getSimpleName();

    private SavePhotoToMyAlbumParse(Context ctx) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SavePhotoToMyAlbumRes, this);
    }

    public static SavePhotoToMyAlbumParse getInstance(Context ctx) {
        if (instance == null) {
            instance = new SavePhotoToMyAlbumParse(ctx);
        }
        return instance;
    }

    @Override
    public void update(Event event) {

        switch (event.getId()) {
            case ProtoIncPB.CMD_SavePhotoToMyAlbumRes:
                try {
                    HfProtocol.SavePhotoToMyAlbumRes myAlbumRes = null;
                    myAlbumRes = HfProtocol.SavePhotoToMyAlbumRes.parseFrom(((PacketEvent) event).getPacket().getBody());

                    if (myAlbumRes.getReturnCode() == 0) {
                        Event e = new Event(Source.SAVE_PHOTO_TO_MY_ALBUM_SUCCESS);
                        EventCenter.dispatch(e);
                    } else {
                        // Posting through runOnUiThread lets the toast show whichever thread
                        // delivered the event.
                        HFApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort(HFApplication.getContext(), "保存失败,请重试");
                            }
                        });
                    }
                } catch (Exception e) {
                    // A body that fails to parse, or an event that is not a PacketEvent, ends here
                    // with no event and no toast.
                    e.printStackTrace();
                }
                break;
        }
    }

    public void savePhotoToMyAlbum(List<AlbumPhotos> photos, int fromClassId) {
        HfProtocol.SavePhotoToMyAlbumReq.Builder builder = HfProtocol.SavePhotoToMyAlbumReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        // Each list entry adds one Photo element in list order; an empty list still sends a
        // request with no photos.
        for (int i = 0; i < photos.size(); i++) {
            HfProtocol.SavePhotoToMyAlbumReq.Photo.Builder photoBuilder = builder.addPhotoListBuilder();
            photoBuilder.setPhotoId(photos.get(i).getPhotoId());
            photoBuilder.setAuthorId(photos.get(i).getAuthorId());
        }
        builder.setFromClassId(fromClassId);
        Packet packet = new Packet(ProtoIncPB.CMD_SavePhotoToMyAlbumReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }
}
