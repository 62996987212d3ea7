/*
 * Uploads baby growth photos that are waiting in the photo table, one at a time, through a
 * two-stage protocol. A publish request on the main event channel returns an upload server address
 * and a batch credential (bnonce). A separate upload-file socket then carries a file request, the
 * file data in 5 KiB pieces grouped into server-sized blocks, and an MD5 check per block. Public
 * parser methods decode each server reply and hand off to the next step through shared fields:
 * uploadBabyModel, uploadBabyPhotoMap keyed by photo id, sentList and bulkSize. A finished or
 * rejected upload clears the map and sent list and calls publishBabyPhotoReq again, which takes
 * whatever photo is now first in the pending list.
 */
package com.evtenor.event.parse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.dao.BabyMonthDao;
import com.evtenor.dao.BabyPhotoInfoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.BabyMonthModel;
import com.evtenor.dao.model.BabyPhotoInfoModel;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布宝宝成长照
 */
@SuppressLint("UseSparseArrays")
public class PublishBabyPhotoParse implements EventUpdateListener, UploadFileEventUpdateListener {

    /**
     * Lazily created single instance; getInstance builds it on first use.
     */
    private static PublishBabyPhotoParse instance;
    /**
     * Photo table access; uploadFileReq reassigns it from the application context before reading.
     */
    private BabyPhotoInfoDao mPtoInfoDao;
    private BabyMonthDao mBabyMonthDao; // 宝宝成长册
    private UploadFileParse mUploadFileParse; // 文件传输协议解析类
    private UploadFileSocketConnection mSocketConnetion; // 发送socket接口定义
    private String TAG = this.getClass().getSimpleName();
    // 文件包的序号
    private int clientBatchId;
    /**
     * Resource type from the most recent publishBabyPhotoReq call.
     */
    private int resType;
    private String desc;
    static private String mStrDescribe = "";
    private List<String> upLoadPhotos = new ArrayList<String>();
    private List<String> fileList = new ArrayList<String>();
    private int index = 0;
    private int TIME = 1000;
    private static int reUpLoadCounts;
    private int curBulkPos;
    private int uploadPosition; // 位移增量
    private int secondsBeforeuploadPosition; // 上一次位移
    private int uploadBulkId;// 块号增量
    private int secondsBeforeBulkId;// 上一次块号
    private long uploadTime;
    private long completeTime;
    private List<Long> uploadBatchIdList = new ArrayList<Long>();
    /**
     * Photo currently being published, always the first entry of get2BeSendPhotoList when it was
     * chosen; uploadFileReq and the RESEND_FILE handler read it.
     */
    private BabyPhotoInfoModel uploadBabyModel;
    /**
     * Per-upload state keyed by photo id, which is also the clientContext the server echoes back.
     * Each model's bulkSize holds the whole file length, bulkConut holds the current block number,
     * and two byte buffers hold the block being sent. A non-empty map makes publishBabyPhotoReq
     * return early.
     */
    private Map<Long, BabyPhotoInfoModel> uploadBabyPhotoMap = new HashMap<Long, BabyPhotoInfoModel>();
    /**
     * Ids whose UploadFileReq has been dispatched; it stops duplicate file requests and, while
     * non-empty, also blocks a new publish.
     */
    private List<Long> sentList = new ArrayList<Long>();// 已经发送的照片
    private boolean isMulti;
    /**
     * Block size granted by the server in UploadFileRes; used by transFileData, parserCheckBulkRes
     * and NotifyTransStatus to turn block numbers into byte offsets.
     */
    private int bulkSize;
    /**
     * Block number of the latest transFileData call; read only for logging in checkBulkReq.
     */
    private int bulkCount;
    private int uploadBulkSize;
    private BabyPhotoInfoModel infomod = new BabyPhotoInfoModel();

    /**
     * Registers for publish replies and resend notices on the main event center, and for
     * upload-channel replies on the upload event center; getInstance makes this happen once.
     */
    private PublishBabyPhotoParse(Context context) {

        mPtoInfoDao = DaoFactory.getBabyPhoto(context);
        mBabyMonthDao = DaoFactory.getBabyMonthDao(context);

        // 发布宝宝成长照返回
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PublishPhotoRes, this);
        // 添加彩云發送通知事件
        EventCenter.addEventUpdateListener(Source.RESEND_FILE, this);

        // 文件上传通道的事件
        UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_UploadFileRes, this);
        UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyTransStatus, this);
        UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyTransComplete, this);
        UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_CheckBulkRes, this);
    }

    /**
     * Not synchronized, and the context is used only by the first call.
     */
    public static PublishBabyPhotoParse getInstance(Context context) {
        if (null == instance)
            instance = new PublishBabyPhotoParse(context);
        return instance;
    }

    @Override
    public void update(Event event) {
        switch (event.getId()) {
        case ProtoIncPB.CMD_PublishPhotoRes: // 接收并解析
            Log.e(TAG, "PublishPhotoRes收到了");
            break;
        // 处理彩云上传的
        case Source.RESEND_FILE:
            // Restarts only while the current photo's id is still in
            // MyUserUtil.uploadBabyPhotoIdList, meaning its publish request has not yet had a
            // successful reply.
            if (uploadBabyModel != null) {
                if (MyUserUtil.uploadBabyPhotoIdList.contains(uploadBabyModel.getId())) {
                    sentList.clear();
                    uploadBabyPhotoMap.clear();
                    // Both collections must be emptied first, or publishBabyPhotoReq returns
                    // without sending.
                    publishBabyPhotoReq(UploadFileResType.BABY_PHOTO.value());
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
        // 重新发送上传请求
        case Source.CONNECTION_UPLOAD_SERVER_SUCCESSFUL:
            // Fires after the upload socket connects (registered in initSocket); clearing sentList
            // lets uploadFileReq send the file request again for the current photo.
            sentList.clear();
            uploadFileReq();
            break;
        case ProtoIncPB.CMD_UploadFileRes:
        case ProtoIncPB.CMD_CheckBulkRes:

            break;
        default:
            break;
        }
    }

    /**
     * Sends nothing when no photo is pending or when an upload is already underway, so at most one
     * photo is published at a time.
     */
    public synchronized void publishBabyPhotoReq(int resType) {
        this.resType = resType;
        if (mPtoInfoDao.get2BeSendPhotoList().size() == 0 || sentList.size() != 0 || uploadBabyPhotoMap.size() != 0) {
            return;
        }

        mUploadFileParse = UploadFileParse.getInstance(HFApplication.getContext());
        // If the pending list empties between the size check and get(0), the
        // IndexOutOfBoundsException is swallowed and nothing is sent.
        try {
            HfProtocol.PublishPhotoReq.Builder builder = HfProtocol.PublishPhotoReq.newBuilder();
            uploadBabyModel = (BabyPhotoInfoModel) mPtoInfoDao.get2BeSendPhotoList().get(0);
            if (!uploadBabyPhotoMap.containsKey(uploadBabyModel.getId())) {
                uploadBabyPhotoMap.put(uploadBabyModel.getId(), uploadBabyModel);
            }
            // Marks the photo as awaiting a successful publish reply; parserPublishClassPhotoRes
            // removes it on success.
            if (!MyUserUtil.uploadBabyPhotoIdList.contains(uploadBabyModel.getId())) {
                MyUserUtil.uploadBabyPhotoIdList.add(uploadBabyModel.getId());
            }
            builder.setResType(resType);
            builder.setUserId(MyUserUtil.getUserId());
            MyUserUtil.setNeedReconnection(true);
            Packet packet = new Packet(ProtoIncPB.CMD_PublishPhotoReq);
            packet.setBody(builder.build().toByteArray());
            // The request carries only the resource type and user id; the reply is decoded by
            // parserPublishClassPhotoRes.
            EventCenter.dispatch(new PacketEvent(packet));
        } catch (IndexOutOfBoundsException e) {
        }
    }

    // 服务器返回后调用
    @SuppressLint("UseValueOf")
    public void parserPublishClassPhotoRes(Event event) {
        try {
            HfProtocol.PublishPhotoRes res = HfProtocol.PublishPhotoRes.parseFrom((((PacketEvent) event).getPacket()).getBody());
            // Replies for other resource types are ignored.
            if (res.getResType() == UploadFileResType.BABY_PHOTO.value()) {
                Log.e(TAG, res.getResult() + "/.." + res.getClientBatchId() + "-----" + res.getBnonce() + "type---" + res.getUploadServer().getType() + "addr---" + res.getUploadServer().getAddr() + "maxConnection---" + res.getUploadServer().getMaxConnection());
                int clientBatchId = res.getClientBatchId(); // 文件包的序号
                // 服务器颁发给文件传输接口的凭证
                String bnonce = res.getBnonce();
                PublishPhotoModel model = new PublishPhotoModel();

                model.setClientBatchId(clientBatchId);
                model.setBnonce(bnonce);
                // uploadFileReq later refuses to continue unless this bnonce is non-empty.
                uploadBabyModel.setbNonce(bnonce);
                if (res.getResult()) {
                    if (MyUserUtil.uploadBabyPhotoIdList.contains(uploadBabyModel.getId())) {
                        // Boxing explicitly selects List.remove(Object), so the id is removed by
                        // value and not used as an index.
                        MyUserUtil.uploadBabyPhotoIdList.remove(new Long(uploadBabyModel.getId()));
                    }
                    PublishPhotoModel.UploadServerInfo info = model.new UploadServerInfo();
                    info.setType(res.getUploadServer().getType());
                    info.setAddr(res.getUploadServer().getAddr());
                    info.setMaxConnection(res.getUploadServer().getMaxConnection());
                    model.setUploadServer(info);
                    // The address is split at its last colon, so a value such as "srv:9000" gives
                    // host "srv" and port 9000. An address with no colon makes substring throw,
                    // which the outer catch only prints.
                    String host = info.getAddr().substring(0, info.getAddr().lastIndexOf(":"));
                    int port = Integer.parseInt(info.getAddr().substring(info.getAddr().lastIndexOf(":") + 1, info.getAddr().length()));
                    MyUserUtil.setUploadFileHost(host);
                    MyUserUtil.setUploadFilePort(port);
                    mSocketConnetion = UploadFileSocketConnection.getInstance(host, port);
                    Log.e(TAG, "host==" + host + "port==" + port);

                    // When the socket is not connected, initSocket connects it, and the resulting
                    // CONNECTION_UPLOAD_SERVER_SUCCESSFUL event reaches uploadFileReq through
                    // uploadFileUpdate.
                    if (!mSocketConnetion.isConnection()) {
                        initSocket(); // 初始化长链接
                    } else {
                        Log.e(TAG, "链接之前就存在了,直接发就行");
                        uploadFileReq();
                    }
                } else {
                    // A rejected publish clears the upload state and publishes again, starting
                    // from whatever photo is first in the pending list, then shows the server's
                    // error text.
                    sentList.clear();
                    uploadBabyPhotoMap.clear();
                    publishBabyPhotoReq(res.getResType());
                    T.showShort(HFApplication.getContext(), res.getErrorInfo());
                }
            }
        } catch (Exception e) {
            // Cast, parse and port-number failures all end here and are only printed.
            e.printStackTrace();
        }
    }

    @SuppressLint("DefaultLocale")
    public synchronized void uploadFileReq() {
        mPtoInfoDao = DaoFactory.getBabyPhoto(HFApplication.getContext());
        // Continues only if the current photo still exists in the table in the SENDING state and
        // has both a bnonce and a local file path. Otherwise it resets and starts a new publish
        // cycle.
        if (!(uploadBabyModel != null && mPtoInfoDao.getPhotoInfoId(uploadBabyModel.getId()) != null && mPtoInfoDao.getPhotoInfoId(uploadBabyModel.getId()).getPhotState() == PhotoState.SENDING.value() && !TextUtils.isEmpty(uploadBabyModel.getbNonce()) && !TextUtils.isEmpty(uploadBabyModel.getUploadUrl()))) {
            sentList.clear();
            uploadBabyPhotoMap.clear();
            publishBabyPhotoReq(UploadFileResType.BABY_PHOTO.value());
            return;

        }
        // Sends at most one file request per photo until sentList is cleared by a reconnect, an
        // out-of-range resume position or the end of the upload.
        if (!sentList.contains(uploadBabyModel.getId())) {
            HfProtocol.UploadFileReq.Builder builder = HfProtocol.UploadFileReq.newBuilder();
            builder.setUserId(MyUserUtil.getUserId());
            builder.setBnonce(uploadBabyModel.getbNonce());
            // The photo id travels as clientContext, and every later reply uses it to find the
            // photo in uploadBabyPhotoMap.
            builder.setClientContext(uploadBabyModel.getId());
            if (!sentList.contains(uploadBabyModel.getId())) {
                sentList.add(uploadBabyModel.getId());
            }
            HfProtocol.UploadFileReq.FileInfo.Builder filebuilder = builder.getFileBuilder();
            File file = new File(uploadBabyModel.getUploadUrl());
            // The whole file is read into memory to compute its MD5 digest.
            filebuilder.setDigest(MD5.getMD5String(UploadFileUtil.readFile(uploadBabyModel.getUploadUrl()))); // 文件的MD5摘要
            filebuilder.setAlgorithm(1);
            int fileLength = 0;

            // Converting the long length through a String means a file of 2 GiB or more throws
            // NumberFormatException.
            fileLength = Integer.parseInt(String.valueOf(file.length()));
            // The total file length is kept in the map entry's bulkSize field; the resume and
            // progress code treat this value as the file length.
            uploadBabyPhotoMap.get(uploadBabyModel.getId()).setBulkSize(fileLength);
            // The format is the lowercased extension, so "IMG_1.JPG" gives "jpg". A name without a
            // dot has lastIndexOf -1 and yields the whole name.
            filebuilder.setFormat(file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase()); // 文件类型
            // 文件大小
            filebuilder.setLength(fileLength);
            builder.setFile(filebuilder);
            Log.e(TAG, "UploadFileReq:---Format===" + file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()) + "----Length..." + file.length() + "b");
            UploadFilePacket packet = new UploadFilePacket(ProtoIncPB.CMD_UploadFileReq);

            packet.setBody(builder.build().toByteArray());
            // The reply is decoded by parserUploadFileRes.
            UploadFileEventCenter.dispatch(new UploadFilePacketEvent(packet));
        }
    }

    public void parserUploadFileRes(Event event) {
        try {
            HfProtocol.UploadFileRes res = HfProtocol.UploadFileRes.parseFrom((((UploadFilePacketEvent) event).getPacket()).getBody());
            if (res.getResType() == UploadFileResType.BABY_PHOTO.value()) {
                Log.e(TAG, "UploadFileRes:----fnonce..." + res.getFnonce() + "----bulkSize..." + res.getBulkSize() + "----CurBulk..." + res.getStatus().getCurBulk() + // 断点位置
                        "----curBulkPos..." + res.getStatus().getCurBulkPos() + // 断点位置
                        "----getResult..." + res.getResult() + "---fileLength===" + uploadBabyPhotoMap.get(res.getClientContext()).getBulkSize() + "---ClientContext===" + res.getClientContext());
                // Only a result of 1 starts or resumes the transfer; other values are dropped.
                if (res.getResult() == 1) {
                    // 服务器生成的唯一随机字符串
                    String fnonce = res.getFnonce();
                    bulkSize = res.getBulkSize();// 文件分块的大小
                    long clientContext = res.getClientContext();
                    FileStatusModel model = new FileStatusModel();
                    model.setCurBulk(res.getStatus().getCurBulk());
                    model.setCurBulkPosition(res.getStatus().getCurBulkPos());
                    // Compares the server's resume position with the file length. A smaller
                    // position sends the rest of the current block and then its check. An equal
                    // position only sends the check. A larger position starts over with a fresh
                    // file request.
                    if (model.getCurBulkPosition() < uploadBabyPhotoMap.get(res.getClientContext()).getBulkSize()) {
                        Log.e(TAG, "位移小于文件大小,uploadBabyPhotoMap.size===" + uploadBabyPhotoMap.size());
                        try {
                            // Stored so checkBulkReq reports the same block number the data is
                            // being sent under.
                            uploadBabyPhotoMap.get(clientContext).setBulkConut(res.getStatus().getCurBulk());
                            uploadBabyPhotoMap.get(clientContext).setFnonce(fnonce);
                            // transFileData dispatches every piece and fills the block buffer
                            // before checkBulkReq hashes that buffer and clears it, so this order
                            // must stay.
                            transFileData(model.getCurBulkPosition(), res.getStatus().getCurBulk(), fnonce, clientContext);
                            checkBulkReq(fnonce, clientContext);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 位移等于文件大小，说明已经传完了，校验本地完整数据的Md5
                    } else if (model.getCurBulkPosition() == uploadBabyPhotoMap.get(res.getClientContext()).getBulkSize()) {
                        checkBulkReq(fnonce, clientContext);
                    } else {
                        sentList.clear();
                        uploadFileReq();
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens two streams on the file. is starts at the block start plus the resume offset and
     * supplies the bytes still to send. uploadIs starts at the block start and captures the whole
     * block, so checkBulkReq can hash it.
     */
    public synchronized void transFileData(int bulkPosition, int bulkCount, String fnonce, long clientContext) throws Exception {
        Log.e(TAG, "传输数据");
        this.bulkCount = bulkCount;
        String uploadFile = uploadBabyPhotoMap.get(clientContext).getUploadUrl();
        InputStream is = new FileInputStream(uploadFile);
        InputStream uploadIs = new FileInputStream(uploadFile);
        InputStream dataIs;
        // 文件剩余长度大于块大小
        if (bulkSize < (uploadBabyPhotoMap.get(clientContext).getBulkSize() - bulkSize * bulkCount)) {
            is.skip(bulkSize * bulkCount + bulkPosition);
            uploadIs.skip(bulkSize * bulkCount);
            // The send buffer holds only the unsent tail of the block (bulkSize minus
            // bulkPosition), while the check buffer holds the whole block.
            uploadBabyPhotoMap.get(clientContext).setBulkByte(new byte[bulkSize - bulkPosition]);
            uploadBabyPhotoMap.get(clientContext).setUploadBulkByte(new byte[bulkSize]);
            is.read(uploadBabyPhotoMap.get(clientContext).getBulkByte());
            uploadIs.read(uploadBabyPhotoMap.get(clientContext).getUploadBulkByte());
            dataIs = UploadFileUtil.byte2Input(uploadBabyPhotoMap.get(clientContext).getBulkByte());
        } else {
            // 断点续传块号为大于0
            if (bulkCount != 0) {
                // For a last block after the first, both buffers are sized by available(), which
                // is the bytes remaining from each stream's position to the end of the file.
                is.skip(bulkSize * bulkCount + bulkPosition);
                uploadIs.skip(bulkSize * bulkCount);
                uploadBabyPhotoMap.get(clientContext).setBulkByte(new byte[is.available()]);
                uploadBabyPhotoMap.get(clientContext).setUploadBulkByte(new byte[uploadIs.available()]);
                is.read(uploadBabyPhotoMap.get(clientContext).getBulkByte());
                uploadIs.read(uploadBabyPhotoMap.get(clientContext).getUploadBulkByte());
                dataIs = UploadFileUtil.byte2Input(uploadBabyPhotoMap.get(clientContext).getBulkByte());
            } else {
                // A file no larger than one block streams directly from is and leaves the check
                // buffer untouched, so checkBulkReq falls back to hashing the whole file.
                is.skip(bulkPosition);
                dataIs = is;
            }
        }
        // Pieces are 5 KiB.
        byte[] fileByte = new byte[5 * 1024];
        int i;
        // Offset within the current block, starting at the resume position and advanced by each
        // piece's size.
        int uploadLength = bulkPosition;

        Log.e(TAG, bulkPosition + "====bulkPosition--文件剩余长度===" + (uploadBabyPhotoMap.get(clientContext).getBulkSize() - bulkSize * bulkCount) + "---文件位移===" + bulkSize * bulkCount);

        while ((i = dataIs.read(fileByte)) != -1) {
            Log.e(TAG, "本次可读取的长度为===" + i);
            HfProtocol.TransFileData.Builder builder = HfProtocol.TransFileData.newBuilder();
            builder.setFnonce(fnonce); // 服务器生成的唯一随机字符串
            builder.setBulkId(bulkCount); // 块号
            builder.setBulkOffset(uploadLength);
            builder.setPieceSize(i);
            builder.setPieceCrc(1);
            // A full read sends the whole buffer. A shorter final read sends only its first i
            // bytes, so stale bytes from the previous read are not sent, for example one 1696-byte
            // piece for the 1696-byte tail above.
            if (i == (5 * 1024)) {
                builder.setData(ByteString.copyFrom(fileByte));// 参数是byte数组
                Log.e(TAG, "transFileData:----uploadLength..." + uploadLength + "----fileByte.length..." + fileByte.length + "下次可读取的长度为===" + dataIs.available());
            } else {
                byte[] fileByteReal = new byte[i];
                fileByteReal = subBytes(fileByte, 0, i);
                builder.setData(ByteString.copyFrom(fileByteReal));// 参数是byte数组
                Log.e(TAG, "transFileData:----uploadLength..." + uploadLength + "----fileByte.length..." + fileByteReal.length + "下次可读取的长度为===" + dataIs.available());
            }
            uploadLength += i; // 本地上传字节
            UploadFilePacket packet = new UploadFilePacket(ProtoIncPB.CMD_TransFileData);
            packet.setBody(builder.build().toByteArray());
            UploadFileEventCenter.dispatch(new UploadFilePacketEvent(packet));
        }
        is.close();
        uploadIs.close();
        // 关闭dataInputStream流
        dataIs.close();
    }

    /**
     * Hashes the block buffer filled by transFileData when it has data. Otherwise it hashes the
     * whole file and reports the file length, which covers the single-block case.
     */
    public synchronized void checkBulkReq(String fnonce, long clientContext) {
        HfProtocol.CheckBulkReq.Builder builder = HfProtocol.CheckBulkReq.newBuilder();
        builder.setFnonce(fnonce); // 服务器生成的唯一随机字符串
        // Block number comes from the map entry, set by parserUploadFileRes or parserCheckBulkRes.
        builder.setBulkId(uploadBabyPhotoMap.get(clientContext).getBulkConut());
        try {
            if (uploadBabyPhotoMap.get(clientContext).getUploadBulkByte() != null && uploadBabyPhotoMap.get(clientContext).getUploadBulkByte().length != 0) {
                builder.setBulkSize(uploadBabyPhotoMap.get(clientContext).getUploadBulkByte().length);
                builder.setMd5Result(MD5.getMD5String(uploadBabyPhotoMap.get(clientContext).getUploadBulkByte()));
                Log.e(TAG, "CheckBulkReq:----fnonce==" + fnonce + "-----BulkId==" + bulkCount + "----bulkByte----BulkSize===" + uploadBabyPhotoMap.get(clientContext).getUploadBulkByte().length);
            } else {
                InputStream is = new FileInputStream(uploadBabyPhotoMap.get(clientContext).getUploadUrl());
                byte[] bulkBytes = UploadFileUtil.readStream(is);
                builder.setBulkSize(uploadBabyPhotoMap.get(clientContext).getBulkSize());
                builder.setMd5Result(MD5.getMD5String(bulkBytes));
                Log.e(TAG, "CheckBulkReq:----fnonce==" + fnonce + "-----BulkId==" + bulkCount + "----locBulkSize----BulkSize===" + uploadBabyPhotoMap.get(clientContext).getBulkSize());
            }
            // 清理缓存
            uploadBabyPhotoMap.get(clientContext).setBulkByte(new byte[0]);
            // Empty arrays, like null, fail the length test above, so a later check without a
            // fresh block buffer hashes the whole file.
            uploadBabyPhotoMap.get(clientContext).setUploadBulkByte(new byte[0]);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Dispatched even after a caught exception, in which case only fnonce and bulkId are set.
        UploadFilePacket packet = new UploadFilePacket(ProtoIncPB.CMD_CheckBulkReq);
        packet.setBody(builder.build().toByteArray());
        UploadFileEventCenter.dispatch(new UploadFilePacketEvent(packet));
    }

    public void parserCheckBulkRes(Event event) {
        try {
            HfProtocol.CheckBulkRes res = HfProtocol.CheckBulkRes.parseFrom((((UploadFilePacketEvent) event).getPacket()).getBody());
            if (res.getResType() == UploadFileResType.BABY_PHOTO.value()) {
                if (res.getResult()) {
                    Log.e(TAG, "CheckBulkRes:-----fnonce" + res.getFnonce() + "-----bulkId===" + res.getBulkId());
                    // 继续传下一块
                    uploadBabyPhotoMap.get(res.getClientContext()).setBulkConut(res.getBulkId() + 1L);
                    // Another block exists while the next block's start is below the file length.
                    // Example: length 100000, bulkSize 32768: after block 2, 3 × 32768 = 98304 <
                    // 100000, so block 3 is sent. After block 3, 131072 is not below the length,
                    // so sending stops and completion arrives as NotifyTransComplete.
                    if ((res.getBulkId() + 1L) * bulkSize < uploadBabyPhotoMap.get(res.getClientContext()).getBulkSize()) {
                        // A new block is always sent from offset 0; the stored long block number
                        // is converted through a String to an int.
                        transFileData(0, Integer.parseInt(String.valueOf(uploadBabyPhotoMap.get(res.getClientContext()).getBulkConut())), res.getFnonce(), res.getClientContext());
                        checkBulkReq(res.getFnonce(), res.getClientContext());
                    }
                } else { // 传输失败
                    Log.e(TAG, "上传失败了,需要重新传此块");
                    // Resends the block number stored in the map entry from offset 0, then checks
                    // it again.
                    transFileData(0, Integer.parseInt(String.valueOf(uploadBabyPhotoMap.get(res.getClientContext()).getBulkConut())), res.getFnonce(), res.getClientContext());
                    checkBulkReq(res.getFnonce(), res.getClientContext());
                }
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void NotifyTransStatus(Event event) {
        try {
            HfProtocol.NotifyTransStatus status = HfProtocol.NotifyTransStatus.parseFrom((((UploadFilePacketEvent) event).getPacket()).getBody());
            if (status.getResType() == UploadFileResType.BABY_PHOTO.value()) {
                Log.e(TAG, "NotifyTransStatus:----fnonce..." + status.getFnonce() + "----bulkId..." + status.getBulkId() + "----position..." + status.getPosition() + " " + status.getClientContext());
                // Differences from the previous notification; the previous values persist in
                // fields between calls.
                uploadBulkId = status.getBulkId() - secondsBeforeBulkId;
                secondsBeforeBulkId = status.getBulkId(); // 上一次块号;
                uploadPosition = status.getPosition() - secondsBeforeuploadPosition;
                secondsBeforeuploadPosition = status.getPosition(); // 上一次位移
                // Progress is reported only for the photo in the current upload map whose row
                // still exists in the table.
                if (uploadBabyPhotoMap.containsKey(status.getClientContext()) && (mPtoInfoDao.isHasIdInTable(status.getClientContext()))) {
                    Event mEvent = new Event(Source.UPLOAD_BABY_PHOTO_AGENT);
                    UploadInfoModel infoModel = new UploadInfoModel();
                    BigDecimal fileLen = new BigDecimal(Double.toString(uploadBabyPhotoMap.get(status.getClientContext()).getBulkSize()));
                    // Percent = (bulkId × bulkSize + position) × 100 / file length, rounded
                    // half-up to 2 decimals. For example, block 1, bulkSize 32768, position 10000,
                    // length 100000 gives 4276800 / 100000 = 42.77.
                    BigDecimal mProgress = new BigDecimal(Double.toString((status.getBulkId() * bulkSize + status.getPosition()) * 100L));
                    Log.e(TAG, "mProgress=========" + mProgress + "fileLength===" + uploadBabyPhotoMap.get(status.getClientContext()).getBulkSize());
                    infoModel.setClientContext(status.getClientContext());
                    // A zero file length skips the division, avoiding an ArithmeticException, and
                    // leaves the progress unset.
                    if (fileLen.compareTo(BigDecimal.ZERO) != 0) {
                        infoModel.setUploadProgress(mProgress.divide(fileLen, 2, BigDecimal.ROUND_HALF_UP).doubleValue());
                    }
                    mEvent.setObject(infoModel);
                    EventCenter.dispatch(mEvent);
                }

            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    // 上传完成
    public void NotifyTransComplete(Event event) {
        try {
            HfProtocol.NotifyTransComplete res = HfProtocol.NotifyTransComplete.parseFrom((((UploadFilePacketEvent) event).getPacket()).getBody());
            if (res.getResType() == UploadFileResType.BABY_PHOTO.value()) {
                Log.e(TAG, "NotifyTransComplete:----fnonce..." + res.getFnonce() + "----serverBatchId..." + res.getServerBatchId() + "----ResId..." + res.getResId() + "----ClientBatchId()..." + res.getClientBatchId() + "----ClientContext()..." + res.getClientContext() + " res.getResId.. " + res.getResId());
                // If the photo's row was removed meanwhile, the database and UI updates are
                // skipped, but the queue still moves on.
                if (mPtoInfoDao.isHasIdInTable(res.getClientContext())) {
                    // 把文件Id写进数据库，并在页面创建成功事件处理
                    Event mEvent = new Event(Source.UPLOAD_BABY_PHOTO_COMPLETE);
                    BabyPhotoInfoModel model = uploadBabyPhotoMap.get(res.getClientContext());
                    model.setPhotoId(res.getResId());
                    model.setPhotState(PhotoState.SUCCESS.value());
                    // Persists the server's resource id and the SUCCESS state for this photo.
                    mPtoInfoDao.updatePtoIdAndState(model);
                    // 设置宝宝成长册当月的封面图
                    BabyMonthModel mbabyMonthModel = new BabyMonthModel();
                    // The uploaded photo becomes the cover of its year and month in the growth
                    // album.
                    mbabyMonthModel.setCoverPhotoId(model.getPhotoId());
                    Log.e(TAG, model.getMonth() + "月份！");
                    mbabyMonthModel.setMonth(model.getMonth());
                    mbabyMonthModel.setYear(model.getYear());
                    mBabyMonthDao.updateAndAddMonth(mbabyMonthModel);
                    // 通知界面更新
                    mEvent.setObject(model);
                    EventCenter.dispatch(mEvent);
                    Log.e(TAG, "月份。。。。。。。。。！");
                    // Clearing is required before publishBabyPhotoReq, whose guard would otherwise
                    // stop the next pending photo from being published.
                    sentList.clear();
                    uploadBabyPhotoMap.clear();
                    publishBabyPhotoReq(UploadFileResType.BABY_PHOTO.value());
                } else {
                    sentList.clear();
                    uploadBabyPhotoMap.clear();
                    publishBabyPhotoReq(UploadFileResType.BABY_PHOTO.value());
                }

            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers for reconnect and connected events, attaches a listener that reconnects after a
     * failed attempt or a closed connection, and then starts the first connection attempt.
     */
    private void initSocket() {
        UploadFileEventCenter.addEventUpdateListener(Source.RECONNECT_UPLOAD_SOCKET, this);
        UploadFileEventCenter.addEventUpdateListener(Source.CONNECTION_UPLOAD_SERVER_SUCCESSFUL, this);
        mSocketConnetion.setConnectionListener(new ConnectionListener() {
            @Override
            public void reconnectingIn() {
                Log.e(TAG, "重连中");
            }

            @Override
            public void reconnectionFailed(Exception e) {
                Log.e(TAG, "连接失败");
                reconnection();
            }

            @Override
            public void connectionSuccessful() {
                Log.e(TAG, "连接成功");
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
        reconnection();
    }

    /**
     * Connection errors are printed and not passed on; retries come from the listener callbacks in
     * initSocket.
     */
    private synchronized void reconnection() {
        try {
            mSocketConnetion.reconnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies length bytes starting at off into a new array, e.g. (b, 0, 1696) returns the first
     * 1696 bytes. A range past the end of b throws ArrayIndexOutOfBoundsException.
     */
    public byte[] subBytes(byte[] b, int off, int length) {
        byte[] b1 = new byte[length];
        for (int i = off; i < off + length; i++) {
            b1[i - off] = b[i];
        }
        return b1;
    }

    // 根据网络类型获取分片大小
    private int pieceSize() {
        int netWorkType = NetWorkUtil.getNetWorkType(HFApplication.getContext());
        int pieceSize;
        switch (netWorkType) {
        case 3:
            pieceSize = 10;
            break;
        case 4:
            pieceSize = 15;
            break;
        default:
            pieceSize = 5;// 默认5
            break;
        }
        return pieceSize;
    }

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds this instance.
     */
    Handler handler = new Handler();
    /**
     * Once posted, it posts itself again every TIME (1000) milliseconds and keeps repeating until
     * removed from the handler.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                handler.postDelayed(this, TIME); // 间隔TIME毫秒
                System.out.println("do...");
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };
}
