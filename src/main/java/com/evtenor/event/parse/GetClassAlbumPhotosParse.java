/*
 * Requests one page of photos from a class album and hands the reply to the UI as AlbumPhotos
 * objects. The singleton's constructor registers for the response command. getClassAlbumPhotos
 * sends the request through the event center. update parses the reply, copies each photo's anchor,
 * id and author into an AlbumPhotos, and dispatches either the list or a no-data event.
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
import com.evtenor.model.AlbumPhotos;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

public class GetClassAlbumPhotosParse implements EventUpdateListener {

    private String TAG = getClass().getSimpleName();

    private static GetClassAlbumPhotosParse instance;

    /**
     * The context is handed to the constructor, which does not use it; only the first call creates
     * the instance.
     */
    public static GetClassAlbumPhotosParse getInstance(Context context) {
        if (instance == null) {
            instance = new GetClassAlbumPhotosParse(context);
        }
        return instance;
    }

    private GetClassAlbumPhotosParse(Context context) {
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetClassAlbumPhotosRes, this);
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_GetClassAlbumPhotosRes:
                try {
                    // Assumes an event with this id is a PacketEvent; cast or parse failures go to
                    // the catch below.
                    HfProtocol.GetClassAlbumPhotosRes res = HfProtocol.GetClassAlbumPhotosRes.parseFrom(((PacketEvent) event).getPacket().getBody());
                    Log.e(TAG, "res.getPhotoListCount()===" + res.getPhotoListCount());
                    // An empty page produces the no-data event instead of an empty list, so
                    // listeners of the list event never receive an empty list.
                    if (res.getPhotoListCount() > 0) {
                        List<AlbumPhotos> list = new ArrayList<>();
                        // Photos are added in the order the server sent them.
                        for (HfProtocol.GetClassAlbumPhotosRes.Photo photo : res.getPhotoListList()) {
                            AlbumPhotos albumPhotos = new AlbumPhotos();
                            albumPhotos.setPhotoAnchor(photo.getPhotoAnchor());
                            albumPhotos.setPhotoId(photo.getPhotoId());
                            // The protocol's photo author value is stored as the author id.
                            albumPhotos.setAuthorId(photo.getPhotoAuthor());
                            list.add(albumPhotos);
                        }
                        Event serviceToUi = new Event(Source.ALBUM_CLASS_PHOTOS_LIST_RETURN);
                        // The list travels as the event's object, and listeners must cast it back
                        // to List<AlbumPhotos>.
                        serviceToUi.setObject(list);
                        EventCenter.dispatch(serviceToUi);
                    } else {
                        EventCenter.dispatch(new Event(Source.ALBUM_CLASS_PHOTOS_LIST_NO_DATA));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * The parameters map onto the request as follows: albumId becomes the folder id, pageNum the
     * page size, downOrUp the direction and clientAnchor the client anchor. The user id comes from
     * MyUserUtil.
     */
    public void getClassAlbumPhotos(int albumId, int pageNum, int downOrUp, int clientAnchor) {
        HfProtocol.GetClassAlbumPhotosReq.Builder builder = HfProtocol.GetClassAlbumPhotosReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setFolderId(albumId);
        builder.setClientAnchor(clientAnchor);
        builder.setPagesize(pageNum);
        builder.setDir(downOrUp);
        Log.e(TAG, "clientAnchor===" + clientAnchor);
        Packet packet = new Packet(ProtoIncPB.CMD_GetClassAlbumPhotosReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }
}
