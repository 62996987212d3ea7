/*
 * Uploads locally stored photos in batches. It picks the next pending photo of a batch from the
 * photo DAO and sends a PublishPhotoReq. From the reply it takes a bnonce and an upload-server
 * address, connects to that server and sends an UploadFileReq. Each UploadFileRes starts a block
 * transfer: transFileData sends the block as 5 KB TransFileData pieces, and checkBulkReq sends the
 * block's MD5. CheckBulkRes replies move on to the next block or resend the failed one.
 * NotifyTransComplete stores the server ids and starts the next photo or batch. The singleton's
 * uploadPtoModel, sentList, uploadPhotoMap and bulkSize carry one photo's state through this
 * chain.
 */
package com.evtenor.event.parse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol.CheckBulkReq;
import cn.velvodex.protocol.HfProtocol.CheckBulkRes;
import cn.velvodex.protocol.HfProtocol.NotifyTransComplete;
import cn.velvodex.protocol.HfProtocol.NotifyTransStatus;
import cn.velvodex.protocol.HfProtocol.PublishPhotoReq;
import cn.velvodex.protocol.HfProtocol.PublishPhotoRes;
import cn.velvodex.protocol.HfProtocol.TransFileData;
import cn.velvodex.protocol.HfProtocol.UploadFileReq;
import cn.velvodex.protocol.HfProtocol.UploadFileReq.FileInfo;
import cn.velvodex.protocol.HfProtocol.UploadFileRes;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.dao.ClassBatchDao;
import com.evtenor.dao.ClassPhotoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.dao.model.UploadFileResType;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.HfEvent;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.event.UploadFileEventCenter;
import com.evtenor.event.UploadFileEventUpdateListener;
import com.evtenor.event.UploadFilePacketEvent;
import com.evtenor.model.FileStatusModel;
import com.evtenor.model.PublishPhotoModel;
import com.evtenor.model.UploadInfoModel;
import com.evtenor.socket.ConnectionListener;
import com.evtenor.socket.Packet;
import com.evtenor.socket.UploadFilePacket;
import com.evtenor.socket.UploadFileSocketConnection;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.NetWorkUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.UploadFileUtil;
import com.evtenor.utils.sp.SharedPrefConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class PublishPtoParse2 implements EventUpdateListener, UploadFileEventUpdateListener, SharedPrefConstant {
    /**
     * Created lazily by getInstance without locking, so the Context passed on the first call is
     * the only one used to build the DAOs.
     */
    private static PublishPtoParse2 instance = null;
    private UploadFileParse mUploadFileParse;
    /**
     * 发送图片dao
     */
    private ClassPhotoDao mPtoDao;
    /**
     * 发送班级消息dao
     */
    private ClassBatchDao mClassBatchDao;
    /**
     * socket
     */
    private UploadFileSocketConnection mSocketConnetion;
    private String TAG = this.getClass().getSimpleName();
    /**
     * The photo currently in flight. publishClassPhotoReq sets it, and it stays set after sentList
     * and uploadPhotoMap are cleared, so uploadFileReq and the RESEND_FILE handler can still read
     * its batch.
     */
    private ClassPhotoModel uploadPtoModel;
    /**
     * Ids of photos whose UploadFileReq has been dispatched. uploadFileReq returns early for an id
     * already here, and publishClassPhotoReq runs only while this list is empty.
     */
    private List<Long> sentList = new ArrayList<Long>();
    /**
     * Block size taken from the latest UploadFileRes. transFileData uses it to find block offsets,
     * parserCheckBulkRes uses it to find the last block, and NotifyTransStatus uses it to compute
     * progress.
     */
    private int bulkSize;// 块大小
    /**
     * Index of the block that transFileData was last called with; checkBulkReq only logs it.
     */
    private int bulkCount;
    /**
     * Receives one PublishPhotoModel per successful publish reply, skipping any that
     * PublishPhotoModel's equals reports as already present.
     */
    private List<PublishPhotoModel> publishPhotoModelList = new ArrayList<PublishPhotoModel>();
    /**
     * Photo models keyed by photo id, which is also the clientContext echoed in upload replies. In
     * an entry, getBulkSize holds the whole file length and getBulkConut holds the block index.
     * getBulkByte and getUploadBulkByte hold the current block's bytes.
     */
    private Map<Long, ClassPhotoModel> uploadPhotoMap = new HashMap<Long, ClassPhotoModel>();
    private static String mStrDescribe = "";
    /**
     * Delay in milliseconds between runs of runnable.
     */
    private int TIME = 1000;
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that runs the
     * constructor, so getInstance must first be called on a thread that has one.
     */
    Handler handler = new Handler();
    // 每隔TIME毫秒重复执行的定时任务
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Reposting itself before doing anything means that, once posted, the task runs
                // every TIME ms until it is removed from handler.
                handler.postDelayed(this, TIME);
                System.out.println("do...");
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };

    /**
     * Registers for the publish reply and RESEND_FILE on EventCenter, and for the four
     * upload-socket replies on UploadFileEventCenter.
     */
    private PublishPtoParse2(Context context) {
        mPtoDao = DaoFactory.getBatchPhotoDao(context);
        mClassBatchDao = DaoFactory.getClassBatchDao(context);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PublishPhotoRes, this);
        EventCenter.addEventUpdateListener(Source.RESEND_FILE, this);
        // 图片socket连接相关协议
        UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_UploadFileRes, this);
        UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyTransStatus, this);
        UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyTransComplete, this);
        UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_CheckBulkRes, this);
    }

    public static PublishPtoParse2 getInstance(Context context) {
        if (instance == null) {
            instance = new PublishPtoParse2(context);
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
        // CMD_PublishPhotoRes is only logged here; parserPublishClassPhotoRes is the method that
        // parses that reply.
        switch (event.getId()) {

            // 发送过了班级消息协议返回
            case ProtoIncPB.CMD_PublishPhotoRes:
                Log.e(TAG, "PublishPhotoRes收到了");
                break;
            case Source.RESEND_FILE:
                //刷新正在发送消息列表
                if (uploadPtoModel != null && MyUserUtil.uploadImageIdList.contains(uploadPtoModel.getId())) {
                    // The photo id is squeezed into an int through its decimal string, so an id
                    // above Integer.MAX_VALUE throws NumberFormatException. If the batch row still
                    // exists, that batch is republished; otherwise the first batch in
                    // getAllSentClassBatchList is used.
                    if (mClassBatchDao.isHasInTable(Integer.parseInt(String.valueOf(uploadPtoModel
                            .getId())))) {
                        // Both collections are cleared first because publishClassPhotoReq does
                        // nothing while either is non-empty.
                        sentList.clear();
                        uploadPhotoMap.clear();
                        publishClassPhotoReq(0, UploadFileResType.CLASS_PHOTO.value(),
                                uploadPtoModel.getNativeClassBatchId(), true, false);
                    } else {
                        sentList.clear();
                        uploadPhotoMap.clear();
                        List<Long> sendingList = mClassBatchDao.getAllSentClassBatchList();
                        if (sendingList.size() != 0) {
                            publishClassPhotoReq(0, UploadFileResType.CLASS_PHOTO.value(), sendingList.get(0), true,
                                    false);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void uploadFileUpdate(Event event) {
        switch (event.getId()) {
            // 重新发起文件上传请求
            case Source.CONNECTION_UPLOAD_SERVER_SUCCESSFUL:
                // A new connection to the upload server voids any earlier request, so sentList is
                // emptied to let uploadFileReq send the current photo again.
                sentList.clear();
                uploadFileReq();
                break;
            default:
                break;
        }

    }

    /**
     * 用户发布班级消息
     *
     * @param resType       资源类型
     * @param clientBatchId 本地批次ID
     */

    public synchronized void publishClassPhotoReq(int sequence, int resType, long clientBatchId, boolean reUpload,
                                                  boolean uploadCompleted) {
        // This guard lets only one photo be in flight. Callers that want to move on must clear
        // sentList and uploadPhotoMap first; otherwise the call only logs their sizes.
        if (sentList.size() == 0 && uploadPhotoMap.size() == 0) {
            mUploadFileParse = UploadFileParse.getInstance(HFApplication.getContext());
            try {
                PublishPhotoReq.Builder photoBuilder = PublishPhotoReq.newBuilder();
                Log.e(TAG, "当前批次未成功上传的照片数量" + mPtoDao.get2BeSendPhotoList(clientBatchId).size() + "clintBatchId===="
                        + clientBatchId);
                // Takes the first photo that get2BeSendPhotoList reports for the batch. When that
                // list is empty, get(0) throws and the empty catch ends the call with no request
                // sent.
                uploadPtoModel = mPtoDao.get2BeSendPhotoList(clientBatchId).get(0);
                // The reUpload flag is stored on the model through setFail.
                uploadPtoModel.setFail(reUpload);
                if (!uploadPhotoMap.containsKey(uploadPtoModel.getId())) {
                    uploadPhotoMap.put(uploadPtoModel.getId(), uploadPtoModel);
                    Log.e(TAG, "3333333");
                }
                // The id stays in uploadImageIdList until a successful publish reply removes it;
                // the RESEND_FILE handler relies on this to tell that a publish is still pending.
                if (!MyUserUtil.uploadImageIdList.contains(uploadPtoModel.getId())) {
                    MyUserUtil.uploadImageIdList.add(uploadPtoModel.getId());
                }
                photoBuilder.setClientBatchId(Integer.parseInt(String.valueOf(uploadPtoModel.getNativeClassBatchId())));
                photoBuilder.setClassId(mClassBatchDao.getBatchById(clientBatchId).getClassId());
                // A server batch id is sent only after an earlier NotifyTransComplete has stored
                // one; zero means none yet.
                if (uploadPtoModel.getBatchId() != 0) {
                    photoBuilder.setServerBatchId(uploadPtoModel.getBatchId());
                }
                // With uploadCompleted true, as in the failed-reply path of
                // parserPublishClassPhotoRes, the request goes out without the stored bnonce.
                if (!uploadCompleted && !TextUtils.isEmpty(uploadPtoModel.getbNonce())) {
                    photoBuilder.setBnonce(uploadPtoModel.getbNonce());
                }

                photoBuilder.setDesc(mClassBatchDao.getBatchById(clientBatchId).getDescription());
                Log.e(TAG, "publishClassPhotoReq:..." + MyUserUtil.getUserId() + "-----"
                        + MyUserUtil.getClassId() + "-----"
                        + mClassBatchDao.getBatchById(clientBatchId).getDescription() + "---batchID==="
                        + uploadPtoModel.getBatchId());

                photoBuilder.setResType(resType);
                photoBuilder.setUserId(MyUserUtil.getUserId());
                // The request goes over the main connection through EventCenter, not over the
                // upload socket.
                Packet packet = new Packet(ProtoIncPB.CMD_PublishPhotoReq);
                packet.setBody(photoBuilder.build().toByteArray());
                EventCenter.dispatch(new PacketEvent(packet));
            } catch (Exception e) {
            }
        } else {
            Log.e(TAG, "sentList.size()===" + sentList.size() + "uploadPhotoMap.size()====" + uploadPhotoMap.size());
            return;
        }
    }

    /**
     * 用户发布班级消息响应
     */
    @SuppressLint("UseValueOf")
    public void parserPublishClassPhotoRes(Event event) {
        try {
            // The event must be a PacketEvent; any other type throws ClassCastException, which the
            // outer catch prints.
            PublishPhotoRes mResponse = PublishPhotoRes.parseFrom(((PacketEvent) event).getPacket().getBody());
            Log.e(TAG, mResponse.getResult() + "/.." + mResponse.getClientBatchId() + "-----" + mResponse.getBnonce()
                    + "type---" + mResponse.getUploadServer().getType() + "addr---"
                    + mResponse.getUploadServer().getAddr() + "maxConnection---"
                    + mResponse.getUploadServer().getMaxConnection());
            // Success also requires a current photo. Otherwise the else branch republishes the
            // batch from the reply with uploadCompleted true and shows the reply's error text.
            if (mResponse.getResult() && uploadPtoModel != null) {
                if (MyUserUtil.uploadImageIdList.contains(uploadPtoModel.getId())) {
                    // The id is boxed explicitly so that List.remove(Object) runs instead of
                    // remove(int index).
                    MyUserUtil.uploadImageIdList.remove(new Long(uploadPtoModel.getId()));
                }
                int clientBatchId = mResponse.getClientBatchId();
                String bnonce = mResponse.getBnonce();

                PublishPhotoModel photoModel = new PublishPhotoModel();
                photoModel.setClientBatchId(clientBatchId);
                photoModel.setBnonce(bnonce);
                // The bnonce is kept on the in-memory model because uploadFileReq republishes
                // instead of uploading while it is empty. It is also written to the photo rows
                // through updatePhotoBnonce.
                uploadPtoModel.setbNonce(bnonce);

                PublishPhotoModel.UploadServerInfo e = photoModel.new UploadServerInfo();
                e.setType(mResponse.getUploadServer().getType());
                e.setAddr(mResponse.getUploadServer().getAddr());
                e.setMaxConnection(mResponse.getUploadServer().getMaxConnection());
                photoModel.setUploadServer(e);

                if (!publishPhotoModelList.contains(photoModel)) {
                    publishPhotoModelList.add(photoModel);
                }

                mPtoDao.updatePhotoBnonce(clientBatchId, bnonce);
                // addr is split at its last colon: an address ending in ":9000" gives port 9000,
                // and the host is everything before that colon. An address without a colon makes
                // substring throw, which the outer catch prints.
                String host = e.getAddr().substring(0, e.getAddr().lastIndexOf(":"));
                int port = Integer.parseInt(e.getAddr().substring(e.getAddr().lastIndexOf(":") + 1,
                        e.getAddr().length()));
                MyUserUtil.setUploadFileHost(host);
                MyUserUtil.setUploadFilePort(port);
                mSocketConnetion = UploadFileSocketConnection.getInstance(host, port);
                Log.e(TAG, "host==" + host + "port==" + port);
                // With no live connection, initSocket connects, and the
                // CONNECTION_UPLOAD_SERVER_SUCCESSFUL event later calls uploadFileReq. With an
                // existing connection, the file request is sent right away.
                if (!mSocketConnetion.isConnection()) {
                    initSocket();
                } else {
                    Log.e(TAG, "链接之前就存在了,直接发就行");
                    uploadFileReq();
                }
            } else {
                sentList.clear();
                uploadPhotoMap.clear();
                publishClassPhotoReq(0, mResponse.getResType(), mResponse.getClientBatchId(), true, true);
                T.showShort(HFApplication.getContext(), mResponse.getErrorInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起文件上传请求
     */
    @SuppressLint("DefaultLocale")
    public synchronized void uploadFileReq() {
        // The DAO is fetched again from the application context on every call and replaces the one
        // built in the constructor.
        mPtoDao = DaoFactory.getBatchPhotoDao(HFApplication.getContext());
        // When there is no current photo or its row is gone, the else branch moves on to the first
        // batch in getAllSentClassBatchList, if there is one.
        if (uploadPtoModel != null && mPtoDao.getPhotoById(uploadPtoModel.getId()) != null) {
            // A photo already in sentList has a request outstanding, so a repeated call, for
            // example after a reconnect event, sends nothing.
            if (!sentList.contains(uploadPtoModel.getId())) {
                // A photo already marked SUCCESS is not uploaded again. If its batch has no
                // pending photos left, the batch's send state is set to 1 and the next listed
                // batch is published; otherwise the same batch is published again to pick its next
                // photo.
                if (mPtoDao.getPhotoById(uploadPtoModel.getId()).getSendState() == PhotoState.SUCCESS.value()) {
                    if (mPtoDao.get2BeSendPhotoList(uploadPtoModel.getNativeClassBatchId()).size() == 0) {
                        mClassBatchDao.updateBatchSendState(uploadPtoModel.getNativeClassBatchId(), 1);
                        List<Long> sendingList = mClassBatchDao.getAllSentClassBatchList();
                        if (sendingList.size() != 0) {
                            sentList.clear();
                            uploadPhotoMap.clear();
                            publishClassPhotoReq(0, UploadFileResType.CLASS_PHOTO.value(), sendingList.get(0),
                                    true, false);
                        }
                    } else {
                        sentList.clear();
                        uploadPhotoMap.clear();
                        publishClassPhotoReq(0, UploadFileResType.CLASS_PHOTO.value(),
                                uploadPtoModel.getNativeClassBatchId(), true, false);
                    }
                } else {
                    // An upload needs the bnonce from a publish reply, so without one the photo's
                    // batch is published again first.
                    if (TextUtils.isEmpty(uploadPtoModel.getbNonce())) {
                        sentList.clear();
                        uploadPhotoMap.clear();
                        publishClassPhotoReq(0, UploadFileResType.CLASS_PHOTO.value(),
                                uploadPtoModel.getNativeClassBatchId(), true, false);
                    } else {
                        UploadFileReq.Builder fileRequestBuilder = UploadFileReq.newBuilder();
                        fileRequestBuilder.setUserId(MyUserUtil.getUserId());
                        fileRequestBuilder.setBnonce(uploadPtoModel.getbNonce());
                        // The photo id is sent as clientContext; the replies echo it and it is the
                        // key into uploadPhotoMap.
                        fileRequestBuilder.setClientContext(uploadPtoModel.getId());
                        if (!sentList.contains(uploadPtoModel.getId())) {
                            sentList.add(uploadPtoModel.getId());
                        }
                        FileInfo.Builder fileInfo = fileRequestBuilder.getFileBuilder();
                        File file = new File(uploadPtoModel.getUploadUrl());
                        // The whole file is read into memory to compute the MD5 digest of all its
                        // bytes.
                        byte[] fileb = UploadFileUtil.readFile(uploadPtoModel.getUploadUrl());
                        fileInfo.setDigest(MD5.getMD5String(fileb)); // 设置文件摘要
                        // 设置摘要算法类型
                        fileInfo.setAlgorithm(1);
                        // The file length goes through an int, so files larger than
                        // Integer.MAX_VALUE bytes throw NumberFormatException.
                        Integer length = Integer.parseInt(String.valueOf(file.length()));
                        // Stores the file length in the map entry's bulk-size slot.
                        // parserUploadFileRes, transFileData, checkBulkReq and the progress code
                        // all read it back as the total file size.
                        uploadPhotoMap.get(uploadPtoModel.getId()).setBulkSize(length);
                        // The format is the text after the last dot, lower-cased, so "IMG_1.JPG"
                        // gives "jpg". A name without a dot gives the whole name.
                        fileInfo.setFormat(file.getName()
                                .substring(file.getName().lastIndexOf(".") + 1, file.getName().length())
                                .toLowerCase()); // 设置文件格式

                        fileInfo.setLength(length); // 设置文件长度
                        // 设置请求消息的文件信息
                        fileRequestBuilder.setFile(fileInfo);

                        Log.e(TAG, "UploadFileReq:---Format==="
                                + file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length())
                                + "----Length..." + file.length() + "b");
                        UploadFilePacket fileReqPacket = new UploadFilePacket(ProtoIncPB.CMD_UploadFileReq);
                        fileReqPacket.setBody(fileRequestBuilder.build().toByteArray());
                        UploadFileEventCenter.dispatch(new UploadFilePacketEvent(fileReqPacket));
                    }
                }
            }
        } else {
            List<Long> sendingList = mClassBatchDao.getAllSentClassBatchList();
            if (sendingList.size() != 0) {
                sentList.clear();
                uploadPhotoMap.clear();
                publishClassPhotoReq(0, UploadFileResType.CLASS_PHOTO.value(), sendingList.get(0), true, false);
            }
        }
    }

    /**
     * socket上传位移回复处理
     */
    public void parserUploadFileRes(Event event) {
        // The event must be an UploadFilePacketEvent; a bad body throws
        // InvalidProtocolBufferException, which is only printed.
        try {
            UploadFileRes fileRes = UploadFileRes.parseFrom(((UploadFilePacketEvent) event).getPacket().getBody());
            Log.e(TAG, "UploadFileRes:----fnonce..." + fileRes.getFnonce() + "----bulkSize..." + fileRes.getBulkSize()
                    + "----CurBulk..." + fileRes.getStatus().getCurBulk() + "----curBulkPos..."
                    + fileRes.getStatus().getCurBulkPos() + "----getResult..." + fileRes.getResult());
            // Only result 1 continues the upload. Any other result is read into code and nothing
            // else is sent, so the chain stops until another event calls uploadFileReq.
            if (fileRes.getResult() == 1) {
                Log.e(TAG, "上传成功了吗");
                String fnonce = fileRes.getFnonce();
                // The server's block size replaces the shared field and is used for every later
                // block of this file.
                bulkSize = fileRes.getBulkSize();
                long clientContext = fileRes.getClientContext();
                FileStatusModel statusModel = new FileStatusModel();
                statusModel.setCurBulk(fileRes.getStatus().getCurBulk());
                statusModel.setCurBulkPosition(fileRes.getStatus().getCurBulkPos());
                // The reported position is compared with the stored file length. When it is
                // smaller, the block the server names is sent starting at that position and then
                // checked.
                if (statusModel.getCurBulkPosition() < uploadPhotoMap.get(fileRes.getClientContext())
                        .getBulkSize()) {
                    Log.e(TAG, "位移小于文件大小");
                    try {
                        // Records the server's current block as the entry's block index, which
                        // checkBulkReq sends as the bulk id.
                        uploadPhotoMap.get(fileRes.getClientContext()).setBulkConut(
                                fileRes.getStatus().getCurBulk());
                        transFileData(statusModel.getCurBulkPosition(), fileRes.getStatus().getCurBulk(),
                                fnonce, clientContext);
                        checkBulkReq(fnonce, clientContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A position equal to the file length means nothing is left to send, so only
                    // the block check is requested.
                    if (uploadPhotoMap.get(fileRes.getClientContext())
                            .getBulkSize() == statusModel.getCurBulkPosition()) {
                        checkBulkReq(fnonce, clientContext);
                    } else {
                        // A position beyond the file length cannot be resumed, so sentList is
                        // cleared and the upload request is sent again for the same photo.
                        sentList.clear();
                        uploadFileReq();
                    }

                }
            } else {
                int code = fileRes.getResult();
            }

        } catch (InvalidProtocolBufferException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 传输数据
     */
    public synchronized void transFileData(int pstion, int bulkConut, String fnonce, long clientContext) throws Exception {
        Log.e(TAG, "传输数据");
        // fileSize is the whole file length stored by uploadFileReq, not the block size.
        long fileSize = uploadPhotoMap.get(clientContext).getBulkSize();
        // Rejects a call whose block would start past the end of the file. For example, bulkSize
        // 65536, block 3 and file 150000 give 196608 > 150000, which throws.
        if (bulkSize <= 0 || bulkConut < 0 || pstion < 0 || pstion > bulkSize
                || (long) bulkSize * bulkConut > fileSize) {
            throw new IllegalStateException("bulkSize=" + bulkSize + ", bulkId=" + bulkConut + ", position="
                    + pstion + ", fileSize=" + fileSize);
        }
        // The index is saved for the offset arithmetic below and for the checkBulkReq log.
        this.bulkCount = bulkConut;
        InputStream inputStream = null;
        InputStream uploadStream = null;
        // 实际用于分片发送的数据流
        InputStream sendStream = null;
        String path = uploadPhotoMap.get(clientContext).getUploadUrl();
        // Two streams read the same file. inputStream supplies the bytes still to send from pstion
        // on, and uploadStream supplies the whole block, which checkBulkReq hashes.
        inputStream = new FileInputStream(path);
        uploadStream = new FileInputStream(path);
        // The block is not the last one when a whole block is shorter than the file bytes from
        // the block start onward. Example: bulkSize 65536, file 150000, block 1,
        // pstion 0: 65536 < 84464, so a 65536-byte buffer is filled. Block 2 gives 65536 < 18928,
        // which is false, so it takes the last-block branch.
        if (bulkSize < uploadPhotoMap.get(clientContext).getBulkSize()
                - (bulkSize * bulkCount)) {
            inputStream.skip((bulkSize * bulkCount) + pstion);
            uploadStream.skip(bulkSize * bulkCount);
            uploadPhotoMap.get(clientContext).setBulkByte(new byte[bulkSize - pstion]);
            uploadPhotoMap.get(clientContext).setUploadBulkByte(new byte[bulkSize]);
            inputStream.read(uploadPhotoMap.get(clientContext).getBulkByte());
            uploadStream.read(uploadPhotoMap.get(clientContext).getUploadBulkByte());
            sendStream = UploadFileUtil.byte2Input(uploadPhotoMap.get(clientContext).getBulkByte
                    ());
        } else {
            // Last-block case. For block 2 of a 150000-byte file with bulkSize 65536, both streams
            // skip 131072 bytes, and available() sizes the buffers to the remaining 18928 bytes.
            if (bulkConut != 0) {
                inputStream.skip((bulkSize * bulkCount) + pstion);
                uploadStream.skip(bulkSize * bulkCount);
                uploadPhotoMap.get(clientContext).setBulkByte(
                        new byte[inputStream.available()]);
                uploadPhotoMap.get(clientContext).setUploadBulkByte(
                        new byte[uploadStream.available()]);

                inputStream.read(uploadPhotoMap.get(clientContext).getBulkByte());
                uploadStream.read(uploadPhotoMap.get(clientContext).getUploadBulkByte());
                sendStream = UploadFileUtil.byte2Input(uploadPhotoMap.get(clientContext).getBulkByte
                        ());
            } else {
                // The file fits in block 0, so the file stream itself is sent from pstion. The
                // block buffer is not filled here, so checkBulkReq, finding it null or empty,
                // hashes the whole file instead.
                inputStream.skip(pstion);
                sendStream = inputStream;
            }
        }
        // Pieces are at most 5 KB. For an 18928-byte remainder, the loop sends three 5120-byte
        // pieces at offsets 0, 5120 and 10240, then one 3568-byte piece at 15360.
        int fileLength = 5 * 1024; // 每片数据的大小
        byte[] fileByte = null;
        fileByte = new byte[fileLength];
        Log.e(TAG, pstion + "====bulkPosition--文件剩余长度===" + (uploadPhotoMap.get(clientContext).getBulkSize() - bulkSize * bulkCount) + "---文件位移===" + bulkSize * bulkCount);
        // fileLength is reused to hold each read's byte count; the loop ends when read returns -1.
        while (((fileLength = sendStream.read(fileByte)) != -1)) {
            Log.e(TAG, "本次可读取的长度为===" + fileLength);
            TransFileData.Builder transFileData = TransFileData
                    .newBuilder();
            transFileData.setFnonce(fnonce);// 标识本次上传的唯一标识
            transFileData.setBulkId(bulkCount);// 当前数据起始位置所要写入块的编号
            transFileData.setBulkOffset(pstion);// 当前要写入块的数据偏移
            transFileData.setPieceSize(fileLength);// 当前数据块大小
            transFileData.setPieceCrc(1);// 当前数据块监验

            // A full read sends the whole buffer. A short read copies only the bytes read, so no
            // stale tail from the previous piece is sent.
            if (fileLength == fileByte.length) {
                transFileData.setData(ByteString.copyFrom(fileByte));
                Log.e(TAG,
                        "transFileData:---"
                                + "-uploadLength..."
                                + pstion
                                + "----fileByte.length..."
                                + fileByte.length + "下次可读取的长度为===" + sendStream.available());
            } else {
                byte[] endingFileByte = new byte[fileLength];
                endingFileByte = subBytes(fileByte, 0, fileLength);
                transFileData
                        .setData(ByteString.copyFrom(endingFileByte));

                Log.e(TAG,
                        "transFileData:---"
                                + "-uploadLength..."
                                + pstion
                                + "----fileByte.length..."
                                + endingFileByte.length + "下次可读取的长度为===" + sendStream.available());
            }
            // pstion keeps the offset within the block, so each piece's BulkOffset follows on from
            // the previous one.
            pstion += fileLength;
            UploadFilePacket filePacket = new UploadFilePacket(ProtoIncPB.CMD_TransFileData);
            filePacket.setBody(transFileData.build()
                    .toByteArray());
            UploadFileEventCenter.dispatch(new UploadFilePacketEvent(filePacket));
        }
        // When sendStream is inputStream (block 0), that stream is closed twice; uploadStream is
        // closed even when nothing was read from it.
        inputStream.close();
        uploadStream.close();
        sendStream.close();
    }

    /**
     * 数据块校验请求
     */
    public void checkBulkReq(String fnonce, long clientContext) {
        // The check must follow transFileData for the same block, because it hashes the block
        // bytes that transFileData leaves on the map entry.
        CheckBulkReq.Builder checkBulkReq = CheckBulkReq.newBuilder();
        checkBulkReq.setFnonce(fnonce);
        // The bulk id is the entry's stored block index, set by parserUploadFileRes or
        // parserCheckBulkRes.
        checkBulkReq.setBulkId(uploadPhotoMap.get(clientContext).getBulkConut());
        try {
            // A null or empty block buffer means either the single-block case or a buffer already
            // cleared by an earlier check. Then the whole file is read and hashed, and its full
            // length is sent as the block size.
            if ((uploadPhotoMap.get(clientContext).getUploadBulkByte() == null)
                    || uploadPhotoMap.get(clientContext).getUploadBulkByte().length == 0) {
                byte[] fileByte = UploadFileUtil.readStream(new FileInputStream(uploadPhotoMap.get(clientContext).getUploadUrl()));
                checkBulkReq.setBulkSize(uploadPhotoMap.get(clientContext).getBulkSize());
                checkBulkReq.setMd5Result(MD5.getMD5String(fileByte));
                Log.e(TAG, "CheckBulkReq:----fnonce==" + fnonce
                        + "-----BulkId==" + bulkCount + "----locBulkSize----BulkSize===" + uploadPhotoMap.get(clientContext).getBulkSize());
            } else {
                checkBulkReq.setBulkSize(uploadPhotoMap.get(clientContext).getUploadBulkByte().length);
                checkBulkReq.setMd5Result(MD5.getMD5String(uploadPhotoMap.get(clientContext).getUploadBulkByte()));
                Log.e(TAG, "CheckBulkReq:----fnonce==" + fnonce
                        + "-----BulkId==" + bulkCount + "----bulkByte----BulkSize==="
                        + uploadPhotoMap.get(clientContext).getUploadBulkByte().length);
            }
            // The buffers are replaced with empty arrays once hashed, so a later check without a
            // new transFileData falls back to hashing the whole file.
            uploadPhotoMap.get(clientContext).setBulkByte(new byte[0]);
            uploadPhotoMap.get(clientContext).setUploadBulkByte(new byte[0]);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // The request is dispatched even after an exception above, in which case it may lack the
        // size and MD5.
        UploadFilePacket bulkPack = new UploadFilePacket(ProtoIncPB.CMD_CheckBulkReq);
        bulkPack.setBody(checkBulkReq.build().toByteArray());
        UploadFileEventCenter.dispatch(new UploadFilePacketEvent(bulkPack));
    }

    public void parserCheckBulkRes(Event event) {

        try {
            CheckBulkRes checkBulkRes = CheckBulkRes.parseFrom(((UploadFilePacketEvent) event).getPacket().getBody());
            if (checkBulkRes.getResult()) {
                // 校验通过
                Log.e(TAG, "CheckBulkRes:-----fnonce" + checkBulkRes.getFnonce() + "-----bulkId==="
                        + checkBulkRes.getBulkId());
                // On a pass, the next block index is stored, and that block is sent from offset 0
                // and then checked while it starts inside the file, so the chain stops after the
                // last block.
                uploadPhotoMap.get(checkBulkRes.getClientContext()).setBulkConut(
                        checkBulkRes.getBulkId() + 1L);

                // With bulkSize 65536 and a 150000-byte file, a pass for block 1 gives 131072 <
                // 150000, so block 2 is sent. A pass for block 2 gives 196608, which is not
                // smaller, so nothing more is sent.
                if ((checkBulkRes.getBulkId() + 1L) * bulkSize < uploadPhotoMap.get(checkBulkRes.getClientContext()).getBulkSize()) {
                transFileData(0,
                        Integer.parseInt(String.valueOf(uploadPhotoMap.get(checkBulkRes.getClientContext())
                                .getBulkConut())),
                        checkBulkRes.getFnonce(), checkBulkRes.getClientContext());

                checkBulkReq(checkBulkRes.getFnonce(), checkBulkRes.getClientContext());
                }
            } else {
                // 校验不通过，需要重新传输此块
                Log.e(TAG, "上传失败了,需要重新传此块");
                // On a failure, the stored index is unchanged, so the same block is resent from
                // offset 0 and checked again.
                transFileData(0,
                        Integer.parseInt(String.valueOf(uploadPhotoMap.get(checkBulkRes.getClientContext())
                                .getBulkConut())),
                        checkBulkRes.getFnonce(), checkBulkRes.getClientContext());
                // Both branches send the block and then check it, so each reply triggers exactly
                // one new check request.
                checkBulkReq(checkBulkRes.getFnonce(), checkBulkRes.getClientContext());
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 收到传输状态通知协议
     */
    public void NotifyTransStatus(Event event) {
        // Progress is reported only for a photo that is both in uploadPhotoMap and still in the
        // photo table.
        try {
            NotifyTransStatus traStatus = NotifyTransStatus.parseFrom(((UploadFilePacketEvent) event).getPacket().getBody());
            Log.e(TAG,
                    "NotifyTransStatus:----fnonce..." + traStatus.getFnonce() + "----bulkId..."
                            + traStatus.getBulkId() + "----position..." + traStatus.getPosition() + "----getClientContext..."
                            + traStatus.getClientContext()
            );
            if (uploadPhotoMap.containsKey(traStatus.getClientContext()) && mPtoDao.isHasIdInTable(traStatus
                    .getClientContext())) {
                Event myEvent = new Event(Source.UPLOAD_PROGRESS);
                UploadInfoModel uploadInfoModel = new UploadInfoModel();
                // Decimal strings are used so the division below does not carry binary
                // floating-point error.
                BigDecimal fileLength = new BigDecimal(Double.toString(uploadPhotoMap.get(traStatus.getClientContext())
                        .getBulkSize()));
                // Percent done is (bulkId × bulkSize + position) × 100 ÷ file length, to two
                // places, rounding half up. For bulkId 1, bulkSize 65536, position 18928 and a
                // 150000-byte file, that is 8446400 ÷ 150000 = 56.31.
                BigDecimal mProgress = new BigDecimal(Double.toString((traStatus.getBulkId() * bulkSize + traStatus
                        .getPosition()) * 100L));
                Log.e(TAG, "mProgress=========" + mProgress + "fileLength===" + uploadPhotoMap.get(traStatus.getClientContext())
                        .getBulkSize());
                uploadInfoModel.setClientContext(traStatus.getClientContext());
                // A zero file length would make divide throw, so in that case the progress is left
                // unset while the event is still sent.
                if (fileLength.compareTo(BigDecimal.ZERO) != 0) {
                    uploadInfoModel.setUploadProgress(mProgress.divide(fileLength, 2, 4).doubleValue());
                }
                myEvent.setObject(uploadInfoModel);
                EventCenter.dispatch(myEvent);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * 收到传输完成协议
     */
    public void NotifyTransComplete(Event event) {
        // The chosen next step depends on whether both the photo row and the batch row still
        // exist.
        try {
            NotifyTransComplete transComplete = NotifyTransComplete.parseFrom(((UploadFilePacketEvent) event)
                    .getPacket().getBody());
            Log.e(TAG, "NotifyTransComplete:----fnonce..." + transComplete.getFnonce() + "----serverBatchId..."
                    + transComplete.getServerBatchId() + "----ResId..." + transComplete.getResId()
                    + "----ClientBatchId()..." + transComplete.getClientBatchId());
            if (mPtoDao.isHasIdInTable(transComplete.getClientContext()) && mClassBatchDao
                    .isHasInTable
                            (transComplete.getClientBatchId())) {
                ClassPhotoModel photoModel = new ClassPhotoModel();
                int serverBatchId = transComplete.getServerBatchId();
                int resId = transComplete.getResId();
                // The server batch id and resource id are put on the in-memory model before it is
                // written with updateAndAddPhoto.
                uploadPhotoMap.get(transComplete.getClientContext()).setBatchId(serverBatchId);
                uploadPhotoMap.get(transComplete.getClientContext()).setPhotoId(resId);
                mPtoDao.updateAndAddPhoto(uploadPhotoMap.get(transComplete.getClientContext()));

                // A separate model holding only the server ids and the SUCCESS state is written
                // through updatePhotoInfoByPtoId, so uploadFileReq later sees this photo as sent.
                photoModel.setBatchId(serverBatchId);
                photoModel.setPhotoId(resId);
                photoModel.setSendState(PhotoState.SUCCESS.value());
                photoModel.setHasSendState(true);
                mPtoDao.updatePhotoInfoByPtoId(photoModel);

                // The local batch id is read from the row found by resId. If no such row exists,
                // model is null and the next line throws NullPointerException, which the catch
                // does not handle.
                ClassPhotoModel model = mPtoDao.getPhotoByPhotoId(resId);

                ClassBatchModel classBatchModel = new ClassBatchModel();
                classBatchModel.setBatchId(serverBatchId);
                classBatchModel.setId(model.getNativeClassBatchId());
                mClassBatchDao.updateBatchId(classBatchModel);
                // Every photo of the local batch gets the server batch id, so later publish
                // requests for the batch carry it as ServerBatchId.
                List<ClassPhotoModel> list = mPtoDao.getPhotoList(transComplete.getClientBatchId());
                updateAllBatch(list, serverBatchId);

                // Clearing both collections re-enables publishClassPhotoReq for the next photo.
                sentList.clear();
                uploadPhotoMap.clear();
                if (mPtoDao.get2BeSendPhotoList(transComplete.getClientBatchId()).size() == 0) {
                    // The batch id comes from uploadPtoModel, which the clearing above leaves in
                    // place. The batch's send state is set to 1 before moving to the next listed
                    // batch.
                    mClassBatchDao.updateBatchSendState(uploadPtoModel.getNativeClassBatchId(), 1);
                    List<Long> sentReqList = mClassBatchDao.getAllSentClassBatchList();

                    if (sentReqList.size() != 0) {
                        publishClassPhotoReq(0, transComplete.getResType(), sentReqList.get(0), true, false);
                    }
                } else {
                    publishClassPhotoReq(0, transComplete.getResType(), transComplete.getClientBatchId(), true, false);
                }

            } else {
                // If the photo or batch row is gone, the upload is dropped and the first listed
                // batch is published.
                sentList.clear();
                uploadPhotoMap.clear();
                List<Long> sentReqList = mClassBatchDao.getAllSentClassBatchList();
                if (sentReqList.size() != 0) {
                    publishClassPhotoReq(0, transComplete.getResType(), sentReqList.get(0), true, false);
                }
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the server batch id on each photo and writes it through updatePhotoInfoById.
     * hasClassBatchId is set and hasSendState is unset, so the photo's send state is kept as it
     * is.
     */
    private void updateAllBatch(List<ClassPhotoModel> list, int batchId) {
        for (ClassPhotoModel photoModel2 : list) {
            photoModel2.setBatchId(batchId);
            photoModel2.setHasClassBatchId(true);
            photoModel2.setHasSendState(false);
            mPtoDao.updatePhotoInfoById(photoModel2);
        }
    }

    /**
     * Adds the reconnect and connected-event listeners on each call, then sets a connection
     * listener. Errors, closes and failed reconnects all call reconnection again.
     */
    private void initSocket() {
        // 注册socket相关事件回调
        UploadFileEventCenter.addEventUpdateListener(Source.RECONNECT_UPLOAD_SOCKET, this);
        UploadFileEventCenter.addEventUpdateListener(Source.CONNECTION_UPLOAD_SERVER_SUCCESSFUL, this);
        mSocketConnetion.setConnectionListener(new ConnectionListener() {

            @Override
            public void connectionSuccessful() {
                Log.e(TAG, "连接成功");
            }

            @Override
            public void reconnectionFailed(Exception e) {
                Log.e(TAG, "连接失败");
                reconnection();
            }

            @Override
            public void reconnectingIn() {
                Log.e(TAG, "重连中");
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                Log.e(TAG, "connectionClosedOnError");
                HfEvent.upLoadNetErrorNotify();
                reconnection();
            }

            @Override
            public void connectionClosed() {
                Log.e(TAG, "connectionClosed");
                HfEvent.upLoadNetErrorNotify();
                reconnection();
            }
        });
        // Starts the first connection; success arrives as CONNECTION_UPLOAD_SERVER_SUCCESSFUL, and
        // uploadFileUpdate answers it by sending the file request.
        reconnection();
    }

    /**
     * 重连
     */
    private synchronized void reconnection() {
        // Exceptions from the connection are only printed; any later retry depends on the listener
        // callbacks.
        try {
            mSocketConnetion.reconnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies count bytes starting at begin. begin + count must not exceed src.length, or
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        for (int i = begin; i < begin + count; i++) {
            bs[i - begin] = src[i];
        }
        return bs;
    }

    /**
     * Maps the value from NetWorkUtil.getNetWorkType to a piece size: 10 for type 3, 15 for type
     * 4, and 5 for any other type.
     */
    private int pieceSize() {
        int size = 5;
        switch (NetWorkUtil.getNetWorkType(HFApplication.getContext())) {
            case 3:
                size = 10;
                break;
            case 4:
                size = 15;
                break;
            default:
                break;
        }
        return size;
    }
}
