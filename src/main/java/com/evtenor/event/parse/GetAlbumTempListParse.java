/*
 * Fetches album templates for a school and converts the reply into AlbumTemp models.
 * getAlbumTempList sends the user id and school id as a request PacketEvent. update, registered
 * once in the constructor for the response command, decodes the body. With at least one album it
 * dispatches ALBUM_TEMP_LIST_RETURN carrying a List<AlbumTemp> directly on update's thread. With
 * none it posts ALBUM_TEMP_NO_DATA through HFApplication.runOnUiThread, so the two outcomes can
 * reach listeners on different threads.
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
import com.evtenor.model.AlbumTemp;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;

import java.util.ArrayList;
import java.util.List;

public class GetAlbumTempListParse implements EventUpdateListener {

	private String TAG = this.getClass().getSimpleName();

	private static GetAlbumTempListParse instance;

	private GetAlbumTempListParse(Context context) {
		EventCenter
				.addEventUpdateListener(ProtoIncPB.CMD_GetAlbumTempListRes, this);
	}

	/**
	 * Only the first call's context is used; it builds the instance and registers the listener
	 * once.
	 */
	public static GetAlbumTempListParse getInstance(Context context) {
		if (instance == null) {
			instance = new GetAlbumTempListParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_GetAlbumTempListRes) {
			try {
				PacketEvent getAlbumTempListEvent = (PacketEvent) event;
				Packet packet = getAlbumTempListEvent.getPacket();
				HfProtocol.GetAlbumTempListRes getAlbumTempListRes = HfProtocol.GetAlbumTempListRes
						.parseFrom(packet.getBody());
				// A reply with zero albums goes to the no-data branch instead of sending an empty
				// list.
				if (getAlbumTempListRes.getAlbumListCount() > 0) {

					List<AlbumTemp> albumtempsList = new ArrayList<AlbumTemp>();
					// For each album, the code copies the id, icon, name, price, photo count and
					// the minimum and maximum photo limits into a new AlbumTemp.
					for (HfProtocol.GetAlbumTempListRes.Album album : getAlbumTempListRes.getAlbumListList()) {
						AlbumTemp albumtemp = new AlbumTemp();
						albumtemp.setAlbumId(album.getAlbumId());
						albumtemp.setAlbumIcon(album.getAlbumIcon());
						albumtemp.setAlbumName(album.getAlbumName());
						albumtemp.setAlbumPrice(album.getAlbumPrice());
						albumtemp.setPtotoCounts(album.getPhotos());
						albumtemp.setMaxPhotos(album.getMaxPhotos());
						albumtemp.setMinPhotos(album.getMinPhotos());

						albumtempsList.add(albumtemp);
					}
					Event e = new Event(Source.ALBUM_TEMP_LIST_RETURN);
					e.setObject(albumtempsList);
					EventCenter.dispatch(e);

				} else {
					HFApplication.getInstance().runOnUiThread(
							new Runnable() {

								@Override
								public void run() {
									EventCenter.dispatch(new Event(
											Source.ALBUM_TEMP_NO_DATA));
								}
							});

				}

			} catch (Exception e) {
				// A decode failure is printed only, so neither the list event nor the no-data
				// event fires.
				e.printStackTrace();
			}
		}
	}

	/**
	 * The current user id is added automatically; only the school id comes from the caller.
	 */
	public void getAlbumTempList(int sId) {
		HfProtocol.GetAlbumTempListReq.Builder getAlbumTempBuilder = HfProtocol.GetAlbumTempListReq
				.newBuilder();
		getAlbumTempBuilder.setUserId(MyUserUtil.getUserId());
		getAlbumTempBuilder.setSchoolId(sId);

		Packet packet = new Packet(ProtoIncPB.CMD_GetAlbumTempListReq);
		packet.setBody(getAlbumTempBuilder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
