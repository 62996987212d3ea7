package com.evtenor.event.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.evtenor.HFApplication;
import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.ClassPhotoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyPhotoInfoModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.oss.OssService;
import com.evtenor.utils.GlobalVar;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.sp.SharedPrefConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上送大头贴/组照/快问快答/老照片语音文件
 */
public class UploadVoiceOssParse implements EventUpdateListener, SharedPrefConstant, OssService.picResultCallback {

    private final String TAG = this.getClass().getSimpleName();
    private static UploadVoiceOssParse instance;
    private Context mContext;
    private ClassPhotoDao mPhotoDao;
    private BabyPhotoInfoDao mBabyPhotoDao;
    private PhotoVoiceSetParse photoVoiceSetParse;

    private OSS oss;
    /**
     * The most recently started put; ossUpload cancels it before starting another, so a new call
     * replaces the running upload rather than adding a second one.
     */
    private OSSAsyncTask uploadTask;
    /**
     * FIFO of local file paths. Index 0 is always the file in flight, and each callback of an
     * upload that was not cancelled removes it before starting the next.
     */
    private List<String> uploadingList = new ArrayList<>();
    /**
     * Maps each queued path to the picType it was queued with, so the callbacks can choose which
     * DAO record to update; a path queued again while still in the list keeps its first type.
     */
    private Map<String, Integer> uploadMap = new HashMap<>();


    /**
     * The Context from the first getInstance call is the one kept for the DAOs.
     */
    private UploadVoiceOssParse(Context context) {
        this.mContext = context;
        EventCenter.addEventUpdateListener(Source.SYNCHRONIZATION_PHOTO, this);
        EventCenter.addEventUpdateListener(Source.TIMER_RESTAR, this);
        mPhotoDao = DaoFactory.getBatchPhotoDao(mContext);
        mBabyPhotoDao = DaoFactory.getBabyPhoto(mContext);
        photoVoiceSetParse = PhotoVoiceSetParse.getInstance(mContext);
        initOSS(com.evtenor.utils.HFUtil.initConfig().getOssEndpoint(), "hf-production");
    }

    /**
     * Not synchronized; later calls ignore their Context argument and return the existing
     * instance.
     */
    public static UploadVoiceOssParse getInstance(Context context) {
        if (instance == null) {
            instance = new UploadVoiceOssParse(context);
        }
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {

        }
    }

    /**
     * Builds an OSS client that fetches temporary credentials from the configured STS URL and
     * stores it in the oss field, replacing any earlier client. The constructor ignores the
     * returned OssService and relies only on the field.
     */
    public OssService initOSS(String endpoint, String bucket) {
        OSSAuthCredentialsProvider credentialProvider;

        credentialProvider = new OSSAuthCredentialsProvider(com.evtenor.utils.HFUtil.initConfig().getOssStsUrl());

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，默认15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，默认15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，默认5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，默认2次

        oss = new OSSClient(HFApplication.getContext(), endpoint, credentialProvider, conf);

        return new OssService(oss, bucket, this);
    }

    /**
     * 上送大头贴/组照/快问快答/老照片语音至OSS
     *
     * @param picList 语音文件路径列表
     * @param picType 大头贴/组照/快问快答/老照片
     */
    public synchronized void ossUpload(List<String> picList, int picType) {
        // Paths already waiting are skipped, so a duplicate neither re-queues nor changes its
        // type. When the method re-enters itself it passes uploadingList, so this loop then adds
        // nothing.
        if (picList.size() != 0) {
            for (String filePath : picList) {
                if (!uploadingList.contains(filePath)) {
                    uploadingList.add(filePath);
                    uploadMap.put(filePath, picType);
                }
            }
        }

        if (uploadingList.size() <= 0) {
            return;
        }

        // Only the head is uploaded. An empty path or a file that no longer exists is dropped
        // without touching any record, and the next path is tried; e.g. ["", "/a.amr"] drops ""
        // and recurses to upload "/a.amr".
        String filePath = uploadingList.get(0);
        if (TextUtils.isEmpty(filePath)) {
            uploadingList.remove(0);
            if (!uploadingList.isEmpty()) {
                ossUpload(uploadingList, uploadMap.get(uploadingList.get(0)));
            }
            return;
        }

        File temp = new File(filePath);
        if (!temp.exists()) {
            uploadingList.remove(0);
            if (!uploadingList.isEmpty()) {
                ossUpload(uploadingList, uploadMap.get(uploadingList.get(0)));
            }
            return;
        }

        String ext = "";
        if (temp.isFile()) {
            /** 文件 */
            ext = temp.getName().substring(temp.getName().lastIndexOf("."));
        }
        String ossKey;
        // The key depends only on user id and file name; e.g. user 42 and "/sdcard/rec/b.amr" give
        // "voice/42/b.amr".
        ossKey = "voice/" + MyUserUtil.getUserId() + "/" + temp.getName();

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("hf-production", ossKey, filePath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });

        // If a caller adds files while a put is running, that put is cancelled and the head, still
        // the same file, is uploaded again from the start. The cancelled put's onFailure returns
        // early, so the head is removed only once.
        if (uploadTask != null) {
            uploadTask.cancel();
        }
        uploadTask = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Runs on an SDK thread; taking the same monitor as ossUpload keeps the list from
                // changing underneath it, and the nested ossUpload call re-enters that monitor
                // because Java locks are reentrant.
                synchronized (UploadVoiceOssParse.this) {
                /*
                 * ========================================不同情况下的语音记录OSS路径的入库==============================================
				 */
                // 班级大头贴
                if (uploadMap.get(uploadingList.get(0)) == GlobalVar.CLASS_PIC_VOICE) {
                    // The object key is stored on the record found by its local recording path,
                    // then sent with the photo id and type to photoVoiceSet. The chat type updates
                    // nothing, and any other type goes straight to dequeuing.
                    ClassPhotoModel photoModel = mPhotoDao.getPhotoByRecordPath(uploadingList.get(0));
                    photoModel.setVioceOssPath(request.getObjectKey());
                    mPhotoDao.updatePicRecordOssPath(photoModel);

                    photoVoiceSetParse.photoVoiceSet(photoModel.getPhotoId(),
                            request.getObjectKey(),
                            uploadMap.get(uploadingList.get(0)));
                    /** 聊天大头贴 */
                } else if (uploadMap.get(uploadingList.get(0)) == GlobalVar.CHAT_PIC_VOICE) {

                    /** 宝宝图 */
                } else if (uploadMap.get(uploadingList.get(0)) == GlobalVar.BABY_PIC_VOICE) {
                    BabyPhotoInfoModel photoModel = mBabyPhotoDao.getBabyPhotoByRecordPath(uploadingList.get(0));
                    photoModel.setVioceOssPath(request.getObjectKey());
                    mBabyPhotoDao.updateBabyPicPicRecordOssPath(photoModel);

                    photoVoiceSetParse.photoVoiceSet(photoModel.getPhotoId(),
                            request.getObjectKey(),
                            uploadMap.get(uploadingList.get(0)));
                }

                // Removing the head only after the record update keeps uploadingList.get(0)
                // pointing at the file this callback belongs to.
                uploadingList.remove(0);
                if (!uploadingList.isEmpty()) {
                    ossUpload(uploadingList, uploadMap.get(uploadingList.get(0)));
                }
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (clientExcepion != null && Boolean.TRUE.equals(clientExcepion.isCanceledException())) {
                    // A cancelled task leaves the head to the task that replaced it.
                    return;
                }
                // Errors are only logged; the queue still advances below, so one failing file does
                // not stop the rest.
                Log.e(TAG, "111111111111111111");
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                Log.e(TAG, "2222222222222222222");
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                Log.e(TAG, "3333333333333333333");

                synchronized (UploadVoiceOssParse.this) {
                // A failed upload sets the matching record's voice upload status to 2 instead of
                // storing a key.
                if (uploadMap.get(uploadingList.get(0)) == GlobalVar.CLASS_PIC_VOICE) {
                    ClassPhotoModel photoModel = mPhotoDao.getPhotoByRecordPath(uploadingList.get(0));
                    photoModel.setVioceUploadSuccess(2);
                    mPhotoDao.updatePicRecordUploadStatus(photoModel);

                } else if (uploadMap.get(uploadingList.get(0)) == GlobalVar.CHAT_PIC_VOICE) {

                } else if (uploadMap.get(uploadingList.get(0)) == GlobalVar.BABY_PIC_VOICE) {
                    BabyPhotoInfoModel photoModel = mBabyPhotoDao.getBabyPhotoByRecordPath(uploadingList.get(0));
                    photoModel.setVioceUploadSuccess(2);
                    mBabyPhotoDao.updateBabyPicRecordUploadStatus(photoModel);
                }

                uploadingList.remove(0);
                if (!uploadingList.isEmpty()) {
                    ossUpload(uploadingList, uploadMap.get(uploadingList.get(0)));
                }
                }
            }
        });
    }

    /**
     * Left empty: ossUpload calls the oss client directly, so its results arrive through the
     * callbacks above rather than here.
     */
    @Override
    public void getPicData(PutObjectResult objectKey, String name) {
    }
}
