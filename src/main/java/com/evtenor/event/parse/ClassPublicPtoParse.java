/*
 * Uploads class album photos over HTTP and then asks the server, over the socket protocol, to
 * publish each uploaded photo with the batch description. publicPhotos chooses the photos,
 * upLoadImg posts each file and on success sends publishClassPhotoReq, and the publish response
 * arrives in update through EventCenter. A photo with no server batch id is sent alone first; the
 * batch id in its response is then written onto the remaining photos, which are uploaded under it.
 * State shared across these calls lives in the singleton's fields: the pending photo list, the
 * multi flag, the description, the set of local paths already sent and a retry counter.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.dao.ClassBatchDao;
import com.evtenor.dao.ClassPhotoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.netty.client.Client;
import com.evtenor.socket.Packet;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.HfFileStorage;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.res.ResUrlType;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * @Description 上传班级相册图片，再向服务器请求发表说说
 */

public class ClassPublicPtoParse implements EventUpdateListener {
    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Lazily created singleton; the publish-response listener is registered only once, when it is
     * first built.
     */
    private static ClassPublicPtoParse instance;
    private ClassPhotoDao mPtoDao;
    private ClassBatchDao mClassBatchDao;
    /**
     * Mode of the most recent publicPhotos call, read later by the response handler to decide
     * whether to upload the rest of the batch.
     */
    private boolean isMulti;

    /**
     * Photos of the batch being published; refilled by publicPhotos and cleared after each publish
     * response.
     */
    private List<ClassPhotoModel> mBatchPtoList = new ArrayList<>();
    /**
     * Static, so the last description set is shared by every upload and publish request, including
     * retries.
     */
    private static String mStrDescribe = "";
    /**
     * Local paths already handed to upLoadImg, so the same file is not uploaded twice; an entry is
     * removed only when its upload fails for good.
     */
    private List<String> upLoadPhotos = new ArrayList<>();
    /**
     * Static retry counter shared by all uploads and reset to 0 by any successful upload.
     */
    private static int reUpLoadCounts = 0;

    /**
     * Gets both DAOs from the context and subscribes to the publish-class-photo response.
     */
    private ClassPublicPtoParse(Context context) {
        mPtoDao = DaoFactory.getBatchPhotoDao(context);
        mClassBatchDao = DaoFactory.getClassBatchDao(context);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PublishClassPhotoRes, this);
    }

    /**
     * Not synchronized; the context is used only by the call that creates the instance.
     */
    public static ClassPublicPtoParse getInstance(Context context) {
        if (instance == null) {
            instance = new ClassPublicPtoParse(context);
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
        switch (event.getId()) {
            case ProtoIncPB.CMD_PublishClassPhotoRes:
                parserPublishClassPhotoRes(event);
                break;
        }
    }

    /**
     * 上传图片数据
     *
     * @param batchModel 批次表对象
     * @param isMulti    是否是多张
     */
    public void publicPhotos(ClassBatchModel batchModel, boolean isMulti,
                             int index, boolean isOnce) {
        // A null batch or a null photo list means nothing is sent and no state changes.
        if (batchModel == null || batchModel.getPhotoList() == null)
            return;
        ClassPhotoModel photoModel = null;
        // In single mode with isOnce the tapped photo comes from the full photo list, while the
        // working list below comes from the failed list.
        if (isOnce && !isMulti) {
            photoModel = batchModel.getPhotoList().get(index);
        }
        // isOnce re-sends only the photos that failed before; otherwise every photo in the batch
        // is taken.
        mBatchPtoList.clear();
        if (isOnce) {
            mBatchPtoList.addAll(batchModel.getFailPhotoList());
        } else {
            mBatchPtoList.addAll(batchModel.getPhotoList());
        }
        this.mStrDescribe = batchModel.getDescription();
        this.isMulti = isMulti;
        // Returning here keeps the new description and mode even though nothing is uploaded.
        if (mBatchPtoList.size() == 0)
            return;
        if (Client.getInstance().isConnection()) {
            // Batch id 0 means the server has not yet assigned a batch, so only one photo is sent
            // now and its publish response supplies the batch id.
            if (batchModel.getBatchId() == 0) {
                //没有批次ID，先上传图片，再请求上传说说
                Log.e(TAG, "没有批次ID");
                if (isMulti) {
                    // Example with photos A, B, C, index 0 and batch id 0: only A is uploaded
                    // here; B and C follow once A's response returns a batch id.
                    if (!upLoadPhotos.contains(mBatchPtoList.get(index).getLocalUrl())) {
                        upLoadPhotos.add(mBatchPtoList.get(index).getLocalUrl());
                        upLoadImg(mBatchPtoList.get(index), mStrDescribe);
                    }
                } else {
                    upLoadImg(photoModel, mStrDescribe);
                }
            } else {
                //有批次ID，按该批次上传图片
                Log.e(TAG, "有批次ID");
                if (isMulti) {
                    //多张的情况，上传所有的图片
                    Log.e(TAG, "多张");
                    // Uploads every photo in the list whose local path has not been sent yet,
                    // tagging each with the known batch id.
                    upLoadOtherPictures(mBatchPtoList, batchModel.getBatchId());
                } else {
                    //单张的情况，上传点击的图片
                    Log.e(TAG, "单张");
                    upLoadImg(photoModel, mStrDescribe);
                }
            }
        } else {
            //未连接
            for (int i = 0; i < mBatchPtoList.size(); i++) {
                updatePhotoFailStateById(mBatchPtoList.get(i));
            }
        }

    }


    /**
     * 请求上传说说数据
     *
     * @param batchId 批次ID
     * @param photoId 照片索引ID
     */
    public void publishClassPhotoReq(int batchId, int photoId, String description) {
        // Builds the publish request from the current user and class ids, then wraps it in a
        // packet and dispatches it through EventCenter; the answer comes back as
        // CMD_PublishClassPhotoRes.
        HfProtocol.PublishClassPhotoReq.Builder builder = HfProtocol.PublishClassPhotoReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setBatchId(batchId);
        builder.setPhotoId(photoId);
        builder.setClassId(MyUserUtil.getClassId());
        builder.setDesc(description);
        Log.e(TAG, "publishClassPhotoReq:" + photoId + "----" + batchId + "..." + MyUserUtil.getUserId() + "-----" + MyUserUtil.getClassId() +
                "-----" + description);
        Packet packet = new Packet(ProtoIncPB.CMD_PublishClassPhotoReq);
        packet.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(packet));
    }

    /**
     * 请求发表说说返回结果
     */
    private void parserPublishClassPhotoRes(Event event) {
        // Any exception, such as a body that cannot be parsed, skips every later step here,
        // including clearing the list.
        try {
            HfProtocol.PublishClassPhotoRes res = HfProtocol.PublishClassPhotoRes.parseFrom(((PacketEvent) event).getPacket().getBody());
            Log.e(TAG, res.getResult() + "/.." + res.getBatchId() + "-----" + res.getPhotoId());
            // A model carrying only the server batch and photo ids, used to update the stored row
            // found by server photo id.
            ClassPhotoModel photoModel = new ClassPhotoModel();
            int batchID = res.getBatchId();
            int photoID = res.getPhotoId();
            photoModel.setBatchId(batchID);
            photoModel.setPhotoId(photoID);
            if (res.getResult()) {
                //成功
                photoModel.setSendState(PhotoState.SUCCESS.value());
                photoModel.setHasSendState(true);
                mPtoDao.updatePhotoInfoByPtoId(photoModel);
                // The stored photo gives the local batch row id, so the server batch id can be
                // written onto that batch row.
                ClassPhotoModel classPhoto = mPtoDao.getPhotoByPhotoId(photoID);
                ClassBatchModel batchModel = new ClassBatchModel();
                batchModel.setBatchId(batchID);
                batchModel.setId(classPhoto.getNativeClassBatchId());
                mClassBatchDao.updateBatchId(batchModel);
                // Writes the batch id onto every pending photo by local id and clears their
                // send-state flag so the state already stored is not overwritten.
                updateAllBatch(mBatchPtoList, batchID);
                // Trace of A, B, C: A's response carries, say, batch 17; all three get 17, A is
                // dropped, and B and C are uploaded. The list is cleared right after, so the
                // responses for B and C start no more uploads.
                if (isMulti && mBatchPtoList.size() > 1) {
                    mBatchPtoList.remove(0);
                    upLoadOtherPictures(mBatchPtoList, batchID);
                }
            } else {
                //失败
                if (batchID == 0) {
                    for (int i = 0; i < mBatchPtoList.size(); i++) {
                        updatePhotoFailStateById(mBatchPtoList.get(i));
                    }
                } else {
                    updatePtoFailStateByPtoId(photoModel);
                }
            }
            mBatchPtoList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新剩下的图片数据
     *
     * @param batchId 批次ID
     */
    private void upLoadOtherPictures(List<ClassPhotoModel> nativeList, int batchId) {
        // The path check skips photos already being uploaded, such as the first photo of a new
        // batch.
        for (ClassPhotoModel photoModel : nativeList) {
            if (!upLoadPhotos.contains(photoModel.getLocalUrl())) {
                photoModel.setBatchId(batchId);
                upLoadPhotos.add(photoModel.getLocalUrl());
                upLoadImg(photoModel, mStrDescribe);
            }
        }
    }

    /**
     * 更新所有具有当前批次ID的状态、批次ID
     *
     * @param batchId 批次ID
     */
    private void updateAllBatch(List<ClassPhotoModel> nativeList, int batchId) {
        // Persists the batch id by local row id for each photo in the list.
        for (ClassPhotoModel photoModel : nativeList) {
            photoModel.setBatchId(batchId);
            photoModel.setHasClassBatchId(true);
            photoModel.setHasSendState(false);
            mPtoDao.updatePhotoInfoById(photoModel);
        }

    }


    /**
     * 上传图片数据
     */
    private void upLoadImg(final ClassPhotoModel photoModel, final String mStrDescribe) {
        try {
            // Multipart fields: the local row id as content_id, the file extension as r_format,
            // and the file itself under fils[].
            AjaxParams ajaxParams = new AjaxParams();
            ajaxParams.put("content_id", String.valueOf(photoModel.getId()));
            ajaxParams.put("r_format", HFUtil.getExtensionName(photoModel.getLocalUrl()));
            File f = new File(photoModel.getLocalUrl());
            // Logs the size in whole kilobytes, e.g. 2560 bytes is logged as 2k.
            Log.e(TAG, "上传前图片大小" + f.length() / 1024 + "k");
            // AjaxParams throws FileNotFoundException here for a missing file; it is only printed,
            // so no callback runs and the photo's state is left as it was.
            ajaxParams.put("fils[]", new File(photoModel.getLocalUrl()));
            HfFileStorage.upLoadFile(ResUrlType.CLASS_PUT, ajaxParams, new HfFileStorage.UploadStatusListener() {

                @Override
                public void onFailed(String strMsg) {
                    Log.e(TAG, "上传照片失败！");
                    // With no batch id the path is forgotten so the photo can be tried again, and
                    // every pending photo is marked failed.
                    if (photoModel.getBatchId() == 0) {
                        upLoadPhotos.remove(photoModel.getLocalUrl());
                        for (int i = 0; i < mBatchPtoList.size(); i++) {
                            updatePhotoFailStateById(mBatchPtoList.get(i));
                        }
                    } else {
                        // Counter values 0 to 4 allow another try, so one photo gets up to five
                        // retries after its first attempt; after that the counter is reset, the
                        // path forgotten and the photo marked failed.
                        if (reUpLoadCounts < 5) {
                            reUpLoadCounts++;
                            upLoadImg(photoModel, mStrDescribe);
                        } else {
                            reUpLoadCounts = 0;
                            upLoadPhotos.remove(photoModel.getLocalUrl());
                            updatePhotoFailStateById(photoModel);
                        }
                    }
                }

                @Override
                public void onCompleted(String result) {
                    Log.e(TAG, "上传照片成功！");
                    // Resets the shared retry counter, then stores the server ids from the JSON
                    // before publishing, so the publish request carries the server photo id.
                    reUpLoadCounts = 0;
                    ClassPhotoModel nativePhoto = null;
                    try {
                        nativePhoto = parserJsonResult(photoModel, result);
                        mPtoDao.updateAndAddPhoto(nativePhoto);
                        publishClassPhotoReq(photoModel.getBatchId(), photoModel.getPhotoId(), mStrDescribe);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    //按照本地id从数据库更新发送失败状态
    private void updatePhotoFailStateById(ClassPhotoModel photoModel) {
        // Sets the FAIL state and flags it as set, then updates the row matched by local id.
        photoModel.setSendState(PhotoState.FAIL.value());
        photoModel.setHasSendState(true);
        mPtoDao.updatePhotoInfoById(photoModel);
    }

    //按照服务器返回的照片id更新数据库----发送失败状态
    private void updatePtoFailStateByPtoId(ClassPhotoModel photoModel) {
        // Same FAIL update, but matched by the server photo id, used when only the server's ids
        // are known.
        photoModel.setSendState(PhotoState.FAIL.value());
        photoModel.setHasSendState(true);
        mPtoDao.updatePhotoInfoByPtoId(photoModel);
    }


    /**
     * 解析json数据
     */
    private ClassPhotoModel parserJsonResult(ClassPhotoModel photoModel, String result) {
        // Reads content_id and resource_id as ints into the model's local id and photo id; if the
        // JSON is malformed or a key is missing, the error is printed and the model is returned
        // with whatever was set before it.
        try {
            JSONObject json = new JSONObject(result);
            int contentId = json.getInt("content_id");
            int photoId = json.getInt("resource_id");
            photoModel.setId(contentId);
            photoModel.setPhotoId(photoId);
            photoModel.setBatchId(photoModel.getBatchId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoModel;
    }

}
