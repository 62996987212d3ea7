/*
 * Starts the upload of a class photo batch and records photo send failures. publicPhotos fills
 * mBatchPtoList with either every photo of a ClassBatchModel or only its failed ones. It also
 * keeps the batch description and the multi-image flag, sets the batch's send state in
 * ClassBatchDao and passes the request to PublishPtoParse2. Two further methods mark a single
 * photo as failed, one by row id and one by photo id. Unlike the other parsers here, the
 * constructor does not register with EventCenter and update does nothing with the event.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import com.evtenor.dao.ClassBatchDao;
import com.evtenor.dao.ClassPhotoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.event.Event;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.utils.sp.SharedPrefConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布班级和班级间图集协议解析
 */
public class PublishClassPtoParse implements EventUpdateListener, SharedPrefConstant {
    /**
     * Lazily created without locking. The first Context builds the DAOs and the PublishPtoParse2
     * instance.
     */
    private static PublishClassPtoParse instance;
    private String TAG = getClass().getSimpleName();
    private PublishPtoParse2 mPublishParse;
    /**
     * Static, so it keeps the description of the most recent batch passed to publicPhotos until
     * the next call replaces it.
     */
    private static String mStrDescribe = "";
    private ClassPhotoDao mPtoDao;
    private ClassBatchDao mClassBatchDao;
    // 同一批次上传的照片列表
    private List<ClassPhotoModel> mBatchPtoList = new ArrayList<ClassPhotoModel>();
    // 同一组批次上传的照片列表
    private List<String> upLoadPhotos = new ArrayList<String>();
    /**
     * Overwritten by every publicPhotos call, so it always reflects the batch being published
     * last.
     */
    private boolean isMulti;//是否是多图

    private PublishClassPtoParse(Context context) {
        mPublishParse = PublishPtoParse2.getInstance(context);
        mPtoDao = DaoFactory.getBatchPhotoDao(context);
        mClassBatchDao = DaoFactory.getClassBatchDao(context);
    }

    /**
     * 照片上传的次数
     */
    private static int reUpLoadCounts = 0;

    public static PublishClassPtoParse getInstance(Context context) {
        if (instance == null) {
            instance = new PublishClassPtoParse(context);
        }
        return instance;
    }

    public ClassPhotoDao getPtoDao() {
        return mPtoDao;
    }

    public ClassBatchDao getClassBatchDao() {
        return mClassBatchDao;
    }

    @Override
    public void update(Event event) {
        event.getId();
    }

    /**
     * 逐张上传图片
     * 
     * @param model 同一批次需要上传的图片
     * @param isMutiImg true 为多张上传
     * @param uploadIndex 当前上传图片的索引
     * @param reedFailUpload true 重新上传历史失败的图片
     * @param reType 上传类型
     */
    public void publicPhotos(ClassBatchModel model, boolean isMutiImg, int uploadIndex,
            boolean reedFailUpload, int reType) {
        Log.e(TAG, "22222");
        // A null batch, or a batch without a photo list, returns here before any list, field or
        // database state changes.
        if (model == null || model.getPhotoList() == null) {
            return;
        }
        if (reedFailUpload && !isMutiImg) {
            ClassPhotoModel photoModel = (ClassPhotoModel) model.getPhotoList().get(uploadIndex);
        }
        // Cleared before refilling, so the list holds only the photos of the batch passed in this
        // call, never leftovers from an earlier batch.
        mBatchPtoList.clear();
        if (reedFailUpload) {// 重新上传时只上传未成功的照片
            mBatchPtoList.addAll(model.getFailPhotoList());
        } else {
            mBatchPtoList.addAll(model.getPhotoList());
        }
        mStrDescribe = model.getDescription();
        isMulti = isMutiImg;//保存是否是多图
        // The batch's send state is set to 3 before the request goes out, so the change is
        // recorded even if the request itself later fails.
        mClassBatchDao.updateBatchSendState(model.getId(), 3);
        // Forwards the upload index, upload type, batch id and re-upload flag. The final argument
        // is false on every call from this method.
        mPublishParse.publishClassPhotoReq(uploadIndex, reType, model.getId(), reedFailUpload, false);
    }

    /** 更新指定单个图片的发送失败状态 */
    public void updatePhotoFailStateById(ClassPhotoModel ptoModel) {
        // Sets PhotoState.FAIL together with its has-flag so the DAO sees the field as present.
        // This method and the next differ only in the DAO call used to find the row:
        // updatePhotoInfoById here, updatePhotoInfoByPtoId below.
        ptoModel.setSendState(PhotoState.FAIL.value());
        ptoModel.setHasSendState(true);
        mPtoDao.updatePhotoInfoById(ptoModel);
    }

    public void updatePtoFailStateByPtoId(ClassPhotoModel ptoModel) {
        ptoModel.setSendState(PhotoState.FAIL.value());
        ptoModel.setHasSendState(true);
        mPtoDao.updatePhotoInfoByPtoId(ptoModel);
    }
}
