/*
 * Fetches the server URL of a photo's voice note and stores it on the matching local photo rows.
 * photoVoiceGet sends a PhotoVoiceGetReq with the user id, photo id and a context code. The reply
 * arrives as CMD_PhotoVoiceGetRes, which the constructor registered for, and parsePhotoVoiceGetRes
 * branches on the reply's context to pick the class-album table or the growth-record table. It
 * then broadcasts PHOTO_VOICE_RETURN with the photo id, unless a table lookup found no rows.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.ClassPhotoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.socket.Packet;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.sp.SharedPrefConstant;

import java.util.List;

/**
 * 获取图片语音消息
 */
public class PhotoVoiceGetParse implements EventUpdateListener,SharedPrefConstant{
    /**
     * Lazily created without locking. The first caller's Context is kept in mContext and used to
     * build both DAOs.
     */
    private static PhotoVoiceGetParse instance;
    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private ClassPhotoDao mPhotoDao;
    private BabyPhotoInfoDao mBabyPhotoDao;

    private PhotoVoiceGetParse(Context context) {
        mContext = context;
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PhotoVoiceGetRes, this);
        mPhotoDao = DaoFactory.getBatchPhotoDao(mContext);
        mBabyPhotoDao = DaoFactory.getBabyPhoto(mContext);
    }

    public static PhotoVoiceGetParse getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoVoiceGetParse(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_PhotoVoiceGetRes:
                parsePhotoVoiceGetRes(event);
                break;

            default:
                break;
        }

    }

    private void parsePhotoVoiceGetRes(Event event) {
        PacketEvent msEvent = (PacketEvent) event;
        try {
            HfProtocol.PhotoVoiceGetRes photoVoiceGet = HfProtocol.PhotoVoiceGetRes.parseFrom(msEvent.getPacket().getBody());
            Log.e(TAG, "Result===="+photoVoiceGet.getResult()+
                    "photoId==="+photoVoiceGet.getPhotoId()+
                    "VocUrl===="+photoVoiceGet.getVocUrl()+
                    "context========="+photoVoiceGet.getContext());
            // Rows are updated only when result equals 1. Any other result skips straight to the
            // broadcast below, so listeners are notified either way.
            if(photoVoiceGet.getResult() == 1){
                if(photoVoiceGet.getContext()==GlobalVar.CLASS_PIC_VOICE){ //班级图集语音
                    // The DAO returns a list for one server photo id. Each row in it gets the same
                    // URL and is written back one by one through updatePicRecordServicePath.
                    List<ClassPhotoModel> classPhotoList = mPhotoDao.getVoicePhotoListByPhotoId(photoVoiceGet.getPhotoId());
                    Log.e(TAG, "classPhotoList.size==="+classPhotoList.size());
                    // An empty list returns at once, which also skips the PHOTO_VOICE_RETURN
                    // broadcast. A screen waiting on a photo that has no local class rows
                    // therefore hears nothing.
                    if(classPhotoList.size()==0){
                        return;
                    }
                    for(ClassPhotoModel ptoModel : classPhotoList){
                        ptoModel.setVioceServicePath(photoVoiceGet.getVocUrl());//保存语音服务器路径
                        mPhotoDao.updatePicRecordServicePath(ptoModel);
                    }
                }else if(photoVoiceGet.getContext()==GlobalVar.CHAT_PIC_VOICE){//聊天图集语音

                }else if(photoVoiceGet.getContext()==GlobalVar.BABY_PIC_VOICE){//成长档案图集语音
                    List<BabyPhotoInfoModel> babyPhotoList = mBabyPhotoDao.getVoicePhotoListByPhotoId(photoVoiceGet.getPhotoId());
                    Log.e(TAG, "babyPhotoList.size==="+babyPhotoList.size());
                    // As with class photos, no matching growth-record rows means an early return
                    // and no broadcast.
                    if(babyPhotoList.size()==0){
                        return;
                    }
                    for(BabyPhotoInfoModel babyPMdl : babyPhotoList){
                        babyPMdl.setVioceServicePath(photoVoiceGet.getVocUrl());//保存语音服务器路径
                        mBabyPhotoDao.updateBabyPicRecordServicePath(babyPMdl);
                    }
                }
            }
            // Reached for any result code and for the chat context. The photo id is the event
            // object, so a listener can match the event to the photo it asked about.
            Event updateEvent = new Event(Source.PHOTO_VOICE_RETURN);
            updateEvent.setObject(photoVoiceGet.getPhotoId());
            EventCenter.dispatch(updateEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取图片语音 协议
     * @param needPhotoId
     * @param context
     */
    public void photoVoiceGet(int needPhotoId,int context){
        // The response handler branches on the reply's context value. Callers therefore pass one
        // of the GlobalVar CLASS_PIC_VOICE, CHAT_PIC_VOICE or BABY_PIC_VOICE constants here.
        HfProtocol.PhotoVoiceGetReq.Builder photoVoiceGet = HfProtocol.PhotoVoiceGetReq.newBuilder();
        photoVoiceGet.setUserId(MyUserUtil.getUserId());
        photoVoiceGet.setPhotoId(needPhotoId);
        photoVoiceGet.setContext(context);
        Packet packet = new Packet(ProtoIncPB.CMD_PhotoVoiceGetReq);
        packet.setBody(photoVoiceGet.build().toByteArray());
        PacketEvent packetEvent = new PacketEvent(packet);
        EventCenter.dispatch(packetEvent);
    }

}
