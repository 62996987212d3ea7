/*
 * Registers a voice note for a photo with the server and, once the server confirms, marks the
 * local photo row's voice upload as done. photoVoiceSet sends a PhotoVoiceSetReq with the user id,
 * photo id, voice file name and context code. The reply comes back as CMD_PhotoVoiceSetRes, which
 * the singleton registered for in its constructor. parsePhotoVoiceSetRes uses the reply's context
 * to choose the class-album or growth-record table, sets the upload flag there and then broadcasts
 * VOICE_PHOTO_UPLOAD_SUCCESS with the photo id.
 */
package com.evtenor.event.parse;

import android.content.Context;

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

/**
 * 设置图片语音消息
 */
public class PhotoVoiceSetParse implements EventUpdateListener,SharedPrefConstant{
    /**
     * Lazily created without locking. Only the Context from the first getInstance call is used for
     * the DAOs.
     */
    private static PhotoVoiceSetParse instance;
    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private ClassPhotoDao mPhotoDao;
    private BabyPhotoInfoDao mBabyPhotoDao;

    private PhotoVoiceSetParse(Context context) {
        mContext = context;
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PhotoVoiceSetRes, this);
        mPhotoDao = DaoFactory.getBatchPhotoDao(mContext);
        mBabyPhotoDao = DaoFactory.getBabyPhoto(mContext);
    }

    public static PhotoVoiceSetParse getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoVoiceSetParse(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
            case ProtoIncPB.CMD_PhotoVoiceSetRes:
                parsePhotoVoiceSetRes(event);
                break;

            default:
                break;
        }

    }

    private void parsePhotoVoiceSetRes(Event event) {
        PacketEvent msEvent = (PacketEvent) event;
        try {
            HfProtocol.PhotoVoiceSetRes photoVoiceSet = HfProtocol.PhotoVoiceSetRes.parseFrom(msEvent.getPacket().getBody());
            // A result other than 1 changes no row and sends no event, so listeners of
            // VOICE_PHOTO_UPLOAD_SUCCESS are never told about a set that did not go through.
            if(photoVoiceSet.getResult() == 1){
                if(photoVoiceSet.getContext()==GlobalVar.CLASS_PIC_VOICE){ //班级图集语音
                    // Loads the one class photo row for the server photo id, sets its voice-upload
                    // flag to 1 and saves it through updatePicRecordUploadStatus.
                    ClassPhotoModel classPhotoModel = mPhotoDao.getPhotoByPhotoId(photoVoiceSet.getPhotoId());
                    classPhotoModel.setVioceUploadSuccess(1);
                    mPhotoDao.updatePicRecordUploadStatus(classPhotoModel);
                }else if(photoVoiceSet.getContext()==GlobalVar.CHAT_PIC_VOICE){//聊天图集语音

                }else if(photoVoiceSet.getContext()==GlobalVar.BABY_PIC_VOICE){//成长档案图集语音
                    // The growth-record path does the same through getPhotoInfoById and
                    // updateBabyPicRecordUploadStatus.
                    BabyPhotoInfoModel babyPhotoModel = mBabyPhotoDao.getPhotoInfoById(photoVoiceSet.getPhotoId());
                    babyPhotoModel.setVioceUploadSuccess(1);
                    mBabyPhotoDao.updateBabyPicRecordUploadStatus(babyPhotoModel);
                }
                // Dispatched for every context once result equals 1, including the chat context,
                // which changes no table.
                Event updateEvent = new Event(Source.VOICE_PHOTO_UPLOAD_SUCCESS);
                updateEvent.setObject(photoVoiceSet.getPhotoId());
                EventCenter.dispatch(updateEvent);
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed. This covers a decoding failure and an error
            // while loading or saving a row. If it happens before the dispatch, no success event
            // is sent.
            e.printStackTrace();
        }
    }
    /**
     * 设置图集语音
     * @param photoId          图片或图集放入服务器指定表的ID
     * @param voiceRealName    语音文件名
     * @param context          图集语音使用场景
     */
    public void photoVoiceSet(int photoId,String voiceRealName,int context){
        // The voice file name goes into the request's voicePath field unchanged. The context value
        // set here is the code the response handler later branches on.
        HfProtocol.PhotoVoiceSetReq.Builder photoVoiceSet = HfProtocol.PhotoVoiceSetReq.newBuilder();
        photoVoiceSet.setUserId(MyUserUtil.getUserId());
        photoVoiceSet.setPhotoId(photoId);
        photoVoiceSet.setVoicePath(voiceRealName);
        photoVoiceSet.setContext(context);
        Packet packet = new Packet(ProtoIncPB.CMD_PhotoVoiceSetReq);
        packet.setBody(photoVoiceSet.build().toByteArray());
        PacketEvent packetEvent = new PacketEvent(packet);
        EventCenter.dispatch(packetEvent);
    }

}
