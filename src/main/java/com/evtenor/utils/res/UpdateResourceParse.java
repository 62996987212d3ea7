/*
 * Keeps the base-URL table in ResUrlType.strResUrls in step with the server and a local store.
 * updateResourceReq sends a request carrying the highest stored anchor, and the CMD_UpdateUriRes
 * reply reaches update, which turns each entry into a ResModel, writes its URI into the table and
 * saves the batch through ResDao. initNativeUrl fills the table from stored rows without a
 * request. getInstance must run first, because the constructor registers the listener and sets the
 * shared DAO.
 */
package com.evtenor.utils.res;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.ResDao;
import com.evtenor.dao.model.ResModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.socket.Packet;
import com.evtenor.utils.sp.SharedPrefConstant;

import java.util.ArrayList;
import java.util.List;

public class UpdateResourceParse implements EventUpdateListener, SharedPrefConstant {

    private final String TAG = getClass().getSimpleName();

    private static UpdateResourceParse instance;

    private static ResDao mResDao;

    private UpdateResourceParse(Context context) {
        // 545: 资源更新响应
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_UpdateUriRes, this);
        mResDao = AppBaseDaoFactory.getResDao(context);
    }

    public static UpdateResourceParse getInstance(Context context) {
        // The first call's context creates the DAO; later contexts are ignored because the
        // existing instance is returned.
        if (instance == null)
            instance = new UpdateResourceParse(context);
        return instance;
    }

    @Override
    public void update(Event event) {
        if (event.getId() == ProtoIncPB.CMD_UpdateUriRes) {
            try {
                HfProtocol.UpdateUriRes reply = HfProtocol.UpdateUriRes.parseFrom(((PacketEvent) event).getPacket().getBody());
                // A reply with no entries changes neither the table nor the store.
                if (reply.getDataCount() != 0) {
                    List<ResModel> resModels = new ArrayList<ResModel>();
                    for (HfProtocol.UpdateUriRes.URI res : reply.getDataList()) {
                        ResModel resModel = new ResModel();
                        resModel.setResType(res.getType());
                        resModel.setMark(res.getAnchor());
                        resModel.setResource(res.getUri());
                        resModel.setAction(res.getAction());
                        resModels.add(resModel);
                        // The table is updated entry by entry before the batch is persisted, so if
                        // updateAndAddRes throws, the new URIs are still in memory.
                        initResUrl(resModel);
                        Log.e(TAG, "获取资源" + "Resource" + res.getAnchor() + "resourceUrl" + res.getUri());
                    }
                    mResDao.updateAndAddRes(resModels);
                }
            } catch (InvalidProtocolBufferException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 资源更新消息
     */
    public void updateResourceReq() {
        try {
            HfProtocol.UpdateUriReq.Builder builder = HfProtocol.UpdateUriReq.newBuilder();
            // Sends the highest anchor held in ResDao.
            builder.setClientAnchor(mResDao.getMaxAnchor());
            // 544: 资源更新请求
            Packet packet = new Packet(ProtoIncPB.CMD_UpdateUriReq);
            packet.setBody(builder.build().toByteArray());
            EventCenter.dispatch(new PacketEvent(packet));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 初始化资源地址
     */
    public void initNativeUrl() {
        List<ResModel> resList =  mResDao.getRestList();
        for (ResModel model: resList) {
            initResUrl(model);
        }
    }
    
    private void initResUrl(ResModel model) {
        // Types with no number in IntResTypes are ignored; on a match only the first matching
        // index is written, which is the one getUpAndDownLoadUrl reads.
        int resType = model.getResType();
        for (int j = 0; j < ResUrlType.IntResTypes.length; j++) {
            if (resType == ResUrlType.IntResTypes[j]) {
                ResUrlType.strResUrls[j] = model.getResource();
                break;
            }
        }
    }
    
    public void updateAllResource() {
    }

}
