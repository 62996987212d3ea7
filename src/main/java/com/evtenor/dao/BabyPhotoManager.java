/*
 * Tracks the upload state of baby photos. The constructor subscribes to four event ids. On
 * UPLOAD_BABY_PHOTO_COMPLETE, the local id is added to the shared MyUserUtil.babyPhotoIdList and a
 * SavePhotoToPictorialReq packet is dispatched. The SavePhotoToPictorialRes reply sets the photo
 * to SUCCESS or FAIL through BabyPhotoInfoDao, removes the id from the pending list on success,
 * and shows a toast. NET_ERROR and RESEND_FILE mark every pending id as FAIL. The shared pending
 * list is the state that links these cases.
 */
package com.evtenor.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

import java.util.List;

public class BabyPhotoManager implements EventUpdateListener {
	private String TAG = getClass().getSimpleName();
	private static BabyPhotoManager instance;
	private BabyPhotoInfoDao mPhotoInfoDao;

	private BabyPhotoManager(Context mContext) {
		// The context is used only here, so the context from the first getInstance call is the one
		// kept; later arguments are ignored.
		mPhotoInfoDao = DaoFactory.getBabyPhoto(mContext);

		EventCenter
				.addEventUpdateListener(ProtoIncPB.CMD_SavePhotoToPictorialRes, this);// 宝宝相片保存结果
		EventCenter.addEventUpdateListener(Source.UPLOAD_BABY_PHOTO_COMPLETE, this);// 上传图片
		EventCenter.addEventUpdateListener(Source.NET_ERROR, this);// 失败，修改数据库
		EventCenter.addEventUpdateListener(Source.RESEND_FILE, this);// 连接异常

	}

	public static BabyPhotoManager getInstance(Context mContext) {
		if (null == instance) {
			synchronized (BabyPhotoManager.class) {
				if (null == instance) {
					instance = new BabyPhotoManager(mContext);
				}
			}
		}
		return instance;
	}

	@SuppressLint("UseValueOf")
	@Override
	public void update(Event jEvent) {
		switch (jEvent.getId()) {
		case ProtoIncPB.CMD_SavePhotoToPictorialRes:
			try {
				Packet packet = ((PacketEvent) jEvent).getPacket();
				// The packet body is parsed as a protobuf message, and a parse failure falls into
				// the catch, leaving the database unchanged.
				HfProtocol.SavePhotoToPictorialRes res = HfProtocol.SavePhotoToPictorialRes.parseFrom(packet.getBody());
				Log.e(TAG, res.getResult() + "..photoId" + res.getPhotoId());
				// The row is found by the server photo id, while the pending list holds the local
				// id that getId returns.
				final BabyPhotoInfoModel infoMo = mPhotoInfoDao.getPhotoInfoById(res.getPhotoId());
				if (res.getResult()) {// 成功
					EventCenter.dispatch(new Event(Source.BABY_PHOTO_UPLOAD));
					if (MyUserUtil.babyPhotoIdList.contains(infoMo.getId())) {
						// Wrapping the id in a Long makes this call remove(Object), which removes
						// the id value itself rather than the element at an index.
						MyUserUtil.babyPhotoIdList.remove(new Long(infoMo.getId()));

					}
					Log.e(TAG, "上传成功代理服务器成功!");
					// Toasts must be shown on the UI thread, so they are posted through the
					// application.
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						public void run() {
							T.showShort(HFApplication.getContext(), "上传成功!");
						}
					});
					infoMo.setPhotState(PhotoState.SUCCESS.value());
				} else {// 失败
					Log.e(TAG, "上传代理服务器失败!");
					if (null != infoMo) {
						infoMo.setPhotState(PhotoState.FAIL.value());
					}
					HFApplication.getInstance().runOnUiThread(new Runnable() {
						public void run() {
							if (null != infoMo) {
								infoMo.setPhotState(PhotoState.FAIL.value());
								T.showShort(HFApplication.getContext(), "上传失败！");
							}
						}
					});

				}
				// Runs after both branches, so the new state is stored whether the result was
				// success or failure.
				mPhotoInfoDao.updateState(infoMo);
				EventCenter.dispatch(new Event(Source.BABY_MONTH_PHOTO_REFRESH));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Source.NET_ERROR:
			// With nothing pending there is nothing to mark, so the method returns without
			// touching the database.
			if (MyUserUtil.babyPhotoIdList.size() == 0) {
				return;
			}
			List<Long> babyPhotoIdList = MyUserUtil.babyPhotoIdList;
			// Ids stay in the pending list after being marked FAIL, so later error events mark
			// them again.
			for (Long bId : babyPhotoIdList) {
				BabyPhotoInfoModel tempInfo = mPhotoInfoDao.getPhotoInfoId(bId);
				tempInfo.setPhotState(PhotoState.FAIL.value());
				mPhotoInfoDao.updateState(tempInfo);
			}
			break;
		case Source.RESEND_FILE:
			if (MyUserUtil.babyPhotoIdList.size() == 0) {
				return;
			}
			List<Long> babyPhotoIdList1 = MyUserUtil.babyPhotoIdList;
			for (Long bId : babyPhotoIdList1) {
				// Unlike NET_ERROR, only ids still present in the table are looked up and marked.
				if (mPhotoInfoDao.isHasIdInTable(bId)) {
					BabyPhotoInfoModel tempInfo = mPhotoInfoDao.getPhotoInfoId(bId);
					tempInfo.setPhotState(PhotoState.FAIL.value());
					mPhotoInfoDao.updateState(tempInfo);
				}
			}
			break;

		case Source.UPLOAD_BABY_PHOTO_COMPLETE:
			BabyPhotoInfoModel info = (BabyPhotoInfoModel) jEvent.getObject();
			Log.e(TAG, info.getMonth() + " " + info.getPhotoId() + " " + info.getPhotoTime()
					+ " " + info.getPhotState() + " " + info.getId());
			// Checked first so that a repeated completion event does not add the same id twice.
			if (!(MyUserUtil.babyPhotoIdList.contains(info.getId()))) {
				MyUserUtil.babyPhotoIdList.add(info.getId());
			}
			savePhotoToPictorialReq(info.getPhotoId(), info.getComment());
			break;
		}
	}

	private void savePhotoToPictorialReq(int photoIds, String comment) {
		HfProtocol.SavePhotoToPictorialReq.Builder builder = HfProtocol.SavePhotoToPictorialReq.newBuilder();
		// The current user id is sent as both the owner and the sender of the photo.
		builder.setUserId(MyUserUtil.getUserId());
		Log.e(TAG, MyUserUtil.getUserId() + "photoId" + photoIds + "描述" + comment);
		builder.setPhotoId(photoIds);
		builder.setComment(comment);
		builder.setFromUserId(MyUserUtil.getUserId());
		Log.e(TAG, "public_fromId" + MyUserUtil.getUserId());
		Packet packet = new Packet(ProtoIncPB.CMD_SavePhotoToPictorialReq);
		packet.setBody(builder.build().toByteArray());
		// The request is handed on as a PacketEvent rather than written directly to a socket.
		EventCenter.dispatch(new PacketEvent(packet));
	}

}
