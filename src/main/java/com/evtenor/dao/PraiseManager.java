/*
 * Sends praise requests for class batches and photos as packet events. A lazily created singleton,
 * registered for the two praise response commands, updates the local batch or photo DAO when a
 * response arrives. update parses the packet body into a field and then calls the matching
 * handler, which reads that field and not its event argument, so parsing must come first. Only
 * responses with context id 1 reach the handlers, and on success they dispatch a follow-up event
 * carrying the updated model.
 */
package com.evtenor.dao;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.T;

public class PraiseManager implements EventUpdateListener {

    /**
     * Volatile so that the double-checked locking in getInstance sees a fully constructed
     * instance.
     */
    private static volatile PraiseManager instance;

    private ClassPhotoDao mPhotoDao;

    private ClassBatchDao mBatchDao;

    /**
     * Registers this object for both response commands; the constructor runs once, so each command
     * is registered a single time.
     */
    private PraiseManager(Context context) {
        mPhotoDao = DaoFactory.getBatchPhotoDao(context);
        mBatchDao = DaoFactory.getClassBatchDao(context);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PraisePhotoRes, this);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PraiseBatchRes, this);
    }

    /**
     * The context is used only on the first call, to obtain the DAOs; later calls ignore it and
     * return the existing instance.
     */
    public static PraiseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PraiseManager.class) {
                if (instance == null) {
                    instance = new PraiseManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Holds the last parsed responses. Each incoming packet overwrites them, and the handlers read
     * them right after parsing.
     */
    private HfProtocol.PraiseBatchRes mPraiseBatchRes;

    private HfProtocol.PraisePhotoRes mPraisePhotoRes;

    private String TAG = this.getClass().getSimpleName();

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_PraisePhotoRes:
                try {
                    mPraisePhotoRes = HfProtocol.PraisePhotoRes.parseFrom(((PacketEvent) event)
                            .getPacket().getBody());
                    // Context id 1 is the only value that leads to a local update; responses with
                    // other ids are parsed and then dropped.
                    if (mPraisePhotoRes.getContextId() == 1) {
                        praisePhotoRes(event);
                    }


                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;
            case ProtoIncPB.CMD_PraiseBatchRes:
                try {
                    mPraiseBatchRes = HfProtocol.PraiseBatchRes.parseFrom(((PacketEvent)
                            event).getPacket().getBody());
                    if (mPraiseBatchRes.getContextId() == 1) {
                        praiseBatchRes(event);
                    }

                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;
        }

    }


    /**
     * 班级相册赞
     */
    public void praiseBatchReq(int bitchId, int contextId) {
        Log.e("点赞事件", "请求走了");

        // Builds the request from the current user id and the caller's context id, wraps it in a
        // packet with the request command and dispatches it; the outcome comes back later through
        // update.
        HfProtocol.PraiseBatchReq.Builder builder = HfProtocol.PraiseBatchReq.newBuilder();
        builder.setBatchId(bitchId);
        builder.setUserId(MyUserUtil.getUserId());
        builder.setContextId(contextId);
        Log.e(TAG, "praiseBatchReq:bitchId-------" + bitchId);
        Packet packet = new Packet(ProtoIncPB.CMD_PraiseBatchReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * 照片赞
     */
    public void praisePhotoReq(int photoId, int contextId) {
        Log.e("点赞事件", "请求走了");

        HfProtocol.PraisePhotoReq.Builder builder = HfProtocol.PraisePhotoReq.newBuilder();
        builder.setPhotoId(photoId);
        builder.setUserId(MyUserUtil.getUserId());
        builder.setContextId(contextId);
        Log.e(TAG, "praisePhotoReq:" + photoId + "----" + MyUserUtil.getUserId());
        Packet packet = new Packet(ProtoIncPB.CMD_PraisePhotoReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }


    /**
     * 班级相册点赞结果
     */
    private void praiseBatchRes(Event event) {
        Log.e("点赞事件", "点赞结果返回走了");
        try {
            Log.e(TAG, "PraiseBatchRes" + mPraiseBatchRes.getReturnCode() + "---" + mPraiseBatchRes.getBatchId());
            // Return code 0 updates the local batch, code 1 shows an already-praised toast and
            // code 2 a server-error toast, and any other code does nothing. The toasts go through
            // runOnUiThread, so they are shown on the UI thread whatever thread delivers the
            // event.
            if (mPraiseBatchRes.getReturnCode() == 0) {

                // The count comes from the server total rather than a local increment. If the
                // lookup or the update throws, the catch skips the success event.
                ClassBatchModel model = mBatchDao.getClassBatchByBathchId(mPraiseBatchRes.getBatchId());
                model.setPraiseNumber(mPraiseBatchRes.getTotalCnt());
                model.setIsPraise(1);
                mBatchDao.updateBatchPraise(model);
                Event event1 = new Event(Source.CLASS_BATCH_PRAISE_SUCCESS);
                event1.setObject(model);
                EventCenter.dispatch(event1);

            } else if (mPraiseBatchRes.getReturnCode() == 1) {
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(HFApplication.getContext(), "您已经点过赞了");
                    }
                });
            } else if (mPraiseBatchRes.getReturnCode() == 2) {
                HFApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort(HFApplication.getContext(), "服务器错误,请重试");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void praisePhotoRes(Event event) {
        Log.e("点赞事件", "点赞结果返回走了");
        try {
            Log.e(TAG, "PraisePhotoRes" + mPraisePhotoRes.getResult() + "---" + mPraisePhotoRes.getPhotoId());
            if (mPraisePhotoRes.getResult()) {
                ClassPhotoModel photo = mPhotoDao.getBatchPhotoForPraise(mPraisePhotoRes.getPhotoId());
                // Unlike batches, the photo count is incremented locally, so a stored 3 becomes 4.
                // The user name is appended after a space, so names "x" become "x y" for user y.
                int praise = photo.getPraisesNumber() + 1;

                photo.setPraisesName(photo.getPraisesName() + " " + MyUserUtil.getUserName());
                photo.setPraisesNumber(praise);
                photo.setIsPraised(1);
                photo.setPhotoId(mPraisePhotoRes.getPhotoId());

                // The event carries the model returned by updatePraises, not the local copy built
                // above.
                ClassPhotoModel updatePraise = mPhotoDao.updatePraises(photo);
                Event event1 = new Event(Source.CLASS_BATCH_PRAISER);
                event1.setObject(updatePraise);
                EventCenter.dispatch(event1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
