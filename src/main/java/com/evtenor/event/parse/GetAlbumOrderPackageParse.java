/*
 * Sends a request for an album order package and reacts to its reply. getAlbumOrderPackage builds
 * a protobuf request with the current user id, the given email and the order id, and hands it to
 * EventCenter as a PacketEvent. The constructor runs once, through getInstance, and subscribes to
 * the matching response command. update decodes the reply and, by result code, either dispatches
 * ALBUM_ORDER_PACKAGE_SUCCESS or passes a failure message to T.showShort, both through
 * HFApplication.runOnUiThread.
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
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

public class GetAlbumOrderPackageParse implements EventUpdateListener {

	private String TAG = this.getClass().getSimpleName();

	/**
	 * Created lazily by getInstance, so the response listener is registered only once.
	 */
	private static GetAlbumOrderPackageParse instance;

	private GetAlbumOrderPackageParse(Context context) {
		EventCenter.addEventUpdateListener(
				ProtoIncPB.CMD_GetAlbumOrderPackageRes, this);
	}

	/**
	 * Only the first call uses context, to construct and register; later calls return the same
	 * instance and ignore the argument.
	 */
	public static GetAlbumOrderPackageParse getInstance(Context context) {
		if (instance == null) {
			instance = new GetAlbumOrderPackageParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		if (event.getId() == ProtoIncPB.CMD_GetAlbumOrderPackageRes) {
			try {
				PacketEvent getAlbumOrderPackageEvent = (PacketEvent) event;
				Packet packet = getAlbumOrderPackageEvent.getPacket();
				HfProtocol.GetAlbumOrderPackageRes getAlbumOrderPackageRes = HfProtocol.GetAlbumOrderPackageRes
						.parseFrom(packet.getBody());
				Log.e(TAG, "res.getResultCode()===" + getAlbumOrderPackageRes.getResultCode());
				// A result code of 0 counts as success; any other value, for example 3, takes the
				// failure branch.
				if (getAlbumOrderPackageRes.getResultCode() == 0) {
					
					HFApplication.getInstance().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							EventCenter
									.dispatch(new Event(
											Source.ALBUM_ORDER_PACKAGE_SUCCESS));
						}
					});
				} else {
					HFApplication.getInstance().runOnUiThread(
							new Runnable() {

								@Override
								public void run() {
									T.showShort(HFApplication.getContext(), "导出信息失败,请重试");
								}
							});
				}

			} catch (Exception e) {
				// Any exception, such as a malformed body or an event that is not a PacketEvent,
				// is printed and the reply is dropped with no event or message.
				e.printStackTrace();
			}
		}
	}

	/**
	 * The emile argument is sent as the request's email field.
	 */
	public void getAlbumOrderPackage(String emile, String orderId) {

		HfProtocol.GetAlbumOrderPackageReq.Builder albumOrderPackageBuilder = HfProtocol.GetAlbumOrderPackageReq.newBuilder();
		albumOrderPackageBuilder.setUserid(MyUserUtil.getUserId());
		albumOrderPackageBuilder.setEmail(emile);
		albumOrderPackageBuilder.setOrderId(orderId);

		Packet packet = new Packet(ProtoIncPB.CMD_GetAlbumOrderPackageReq);
		packet.setBody(albumOrderPackageBuilder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
	}
}
