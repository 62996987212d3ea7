/*
 * Requests one page of school album photos and turns the reply into AlbumPhotos objects.
 * getAlbumPhotos packs the user id, school id, anchor, page size and direction into a request
 * dispatched as a PacketEvent. update, registered once in the constructor, decodes the matching
 * response. A non-empty photo list is dispatched as ALBUM_PHOTOS_LIST_RETURN carrying a
 * List<AlbumPhotos>, and an empty one as ALBUM_PHOTOS_LIST_NO_DATA. Both are dispatched on
 * whatever thread calls update.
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

public class GetAlbumPhotosParse implements EventUpdateListener {

	private String TAG = this.getClass().getSimpleName();

	private static GetAlbumPhotosParse instance;

	private GetAlbumPhotosParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetAlbumPhotosRes, this);
	}

	/**
	 * The first call constructs the instance and registers it; later calls return it and ignore
	 * context.
	 */
	public static GetAlbumPhotosParse getInstance(Context context) {
		if (instance == null) {
			instance = new GetAlbumPhotosParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_GetAlbumPhotosRes) {
			try {
				PacketEvent getAlbumPhotosEvent = (PacketEvent) event;
				Packet packet = getAlbumPhotosEvent.getPacket();
				HfProtocol.GetAlbumPhotosRes getAlbumPhotosRes = HfProtocol.GetAlbumPhotosRes
						.parseFrom(packet.getBody());
				Log.e(TAG, "res.getPhotoListCount()===" + getAlbumPhotosRes.getPhotoListCount());
				// An empty page, for example past the last photo, yields the no-data event rather
				// than an empty list.
				if (getAlbumPhotosRes.getPhotoListCount() > 0) {
					List<AlbumPhotos> albumPhotosList = new ArrayList<AlbumPhotos>();
					// Each photo keeps only its anchor and id, in the order the reply lists them.
					for (HfProtocol.GetAlbumPhotosRes.Photo photo : getAlbumPhotosRes.getPhotoListList()) {
						AlbumPhotos albumPhotos = new AlbumPhotos();
						albumPhotos.setPhotoAnchor(photo.getPhotoAnchor());
						albumPhotos.setPhotoId(photo.getPhotoId());

						albumPhotosList.add(albumPhotos);
					}
					// The list travels as the event's object, so listeners must treat it as
					// List<AlbumPhotos>.
					Event e = new Event(Source.ALBUM_PHOTOS_LIST_RETURN);
					e.setObject(albumPhotosList);
					EventCenter.dispatch(e);
				} else {
					EventCenter.dispatch(new Event(Source.ALBUM_PHOTOS_LIST_NO_DATA));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * clientAnchor, pageSize and dir are passed through unchanged; the code checks none of their
	 * ranges.
	 */
	public void getAlbumPhotos(int sId, int pageSize, int dir, int clientAnchor) {

		HfProtocol.GetAlbumPhotosReq.Builder getAlbumBuilder = HfProtocol.GetAlbumPhotosReq
				.newBuilder();
		
		Log.e(TAG, "clientAnchor====" + clientAnchor);
		
		getAlbumBuilder.setUserId(MyUserUtil.getUserId());
		getAlbumBuilder.setSchoolId(sId);
		getAlbumBuilder.setClientAnchor(clientAnchor);
		getAlbumBuilder.setPagesize(pageSize);
		getAlbumBuilder.setDir(dir);

		Packet packet = new Packet(ProtoIncPB.CMD_GetAlbumPhotosReq);
		packet.setBody(getAlbumBuilder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
