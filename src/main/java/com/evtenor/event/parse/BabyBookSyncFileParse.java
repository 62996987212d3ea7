/*
 * Reports batches of uploaded material to the server and marks the materials it acknowledges.
 * babyBookSync stores each batch in materialMap under a fresh context id, then writes one file
 * item per material into a request and dispatches it. When the reply arrives, update hands it to
 * parseBabyBookSyncFileRes. That method looks up the batch by the echoed context id, marks the
 * acknowledged materials and saves them through the DAO. It then dispatches a timer restart event.
 * Construction registers the listener and obtains the DAO, so getInstance has to run first.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.OssUploadPhotoDao;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.oss.Material;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.sp.SharedPrefConstant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabyBookSyncFileParse implements EventUpdateListener, SharedPrefConstant {

    private final String TAG = getClass().getSimpleName();
    private static BabyBookSyncFileParse instance;
    /**
     * Persists anchor changes. It is obtained once, from the constructor's context.
     */
    private OssUploadPhotoDao ossUploadPhotoDao;
    private Context mContext;
    /**
     * Entries are added per request and removed when their reply is handled. The ids come from a
     * rising counter: the first call gets 0, the next 1.
     */
    Map<Integer,List<Material>> materialMap = new HashMap<>();
    private int nextContextId = 0;
    private BabyBookSyncFileParse(Context context){
        this.mContext = context;
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_BabyBookSyncFileRes, this);
        ossUploadPhotoDao = DaoFactory.getOssUploadPhotoDao(mContext);
    }

    public static BabyBookSyncFileParse getInstance(Context context){
        if(instance == null){
            instance = new BabyBookSyncFileParse(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_BabyBookSyncFileRes:
                parseBabyBookSyncFileRes(event);
                break;
            default:
                break;
        }
    }


    private void parseBabyBookSyncFileRes(Event event) {
        try {
            HfProtocol.BabyBookSyncFileRes res = HfProtocol.BabyBookSyncFileRes.parseFrom(((PacketEvent) event).getPacket().getBody());
            // The batch is removed rather than read, so it is processed only once. A second reply
            // with the same context id finds no entry.
            List<Material> mList = materialMap.remove(res.getContextId());
            for (Material material : mList) {
                // Worked example: with a server anchor of 5, materials with ids 3 and 5 get anchor
                // 1, while id 6 is left unmarked.
                if (material.getId() <= res.getServerAnchor()) {
                    material.setAnchor(1);
                    Log.e(TAG, "RequestId===" + material.getRequestId() + "--Anchor===" + material.getAnchor() + "---res.getServerAnchor()===" + res.getServerAnchor());
                    ossUploadPhotoDao.updateMaterialAnchor(material);
                }
            }
            // The restart event is sent after the loop, even when no material qualified.
            EventCenter.dispatch(new Event(Source.TIMER_RESTAR));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void babyBookSync(List<Material> list) {

        // the next counter value serves as the context id of this request
        int contextId = nextContextId++;

        materialMap.put(contextId,list);

        HfProtocol.BabyBookSyncFileReq.Builder babyBookSyncFileReq = HfProtocol.BabyBookSyncFileReq.newBuilder();
        babyBookSyncFileReq.setUserId(MyUserUtil.getUserId());
        // The list anchor is fixed at 0. Only the per-item anchors vary.
        babyBookSyncFileReq.setListAnchor(0);
        babyBookSyncFileReq.setContextid(contextId);

        for (int i = 0; i < list.size(); i++) {

            // addItemsBuilder appends a new item and returns its builder, so material i ends up at
            // index i.
            HfProtocol.BabyBookSyncFileReq.FILE_ITEM.Builder item = babyBookSyncFileReq.addItemsBuilder();

            item.setOssId(list.get(i).getOssId());
            item.setItemAnchor(list.get(i).getPhotoAnchor());
            item.setFileMd5(list.get(i).getPhotoMd5());
            item.setFileType(list.get(i).getPhotoType());
            // Milliseconds become whole seconds through integer division before narrowing to int.
            // For example, 12345 becomes 12.
            item.setFileDate((int)(list.get(i).getPhotoTime() / 1000));
            babyBookSyncFileReq.setItems(i, item);
            Log.e(TAG, "ossId===" + list.get(i).getRequestId() + "---ID===" + list.get(i).getId() + "----PhotoTime===" + list.get(i).getPhotoTime() / 1000);

        }
        Packet msg = new Packet(ProtoIncPB.CMD_BabyBookSyncFileReq);
        msg.setBody(babyBookSyncFileReq.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(msg));
    }
}
