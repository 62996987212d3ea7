/*
 * Sends a chat voice recording to an upload server in bulks and reports when the server has stored
 * it. publishChatPhotoReq asks the main server for an upload slot. The response gives a batch
 * nonce and an upload server address; the model is then queued and the message is stored in a map
 * keyed by its context id. Once the upload socket is connected, uploadFileReq announces the file's
 * digest and length, and parserUploadFileRes learns the bulk size and resume point. transFileData
 * then sends one bulk as pieces of up to 5120 bytes, and checkBulkReq asks for it to be verified.
 * Each accepted check in parserCheckBulkRes starts the next bulk until the file is covered, and
 * NotifyTransComplete hands the message on and drops its state; the bulk size, file length and
 * latest message are shared fields that each step reads as the last response left them.
 */
package com.evtenor.event.parse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.HFApplication;
import com.evtenor.dao.ClassBatchDao;
import com.evtenor.dao.ClassPhotoDao;
import com.evtenor.dao.DaoFactory;
import com.evtenor.dao.model.MsgItem;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class SendChatVoiceParse implements EventUpdateListener, UploadFileEventUpdateListener {


    private ClassPhotoDao mPtoDao;
    private String TAG = this.getClass().getSimpleName();

    private static SendChatVoiceParse instance;
    private UploadFileParse mUploadFileParse;
    private UploadFileSocketConnection mSocketConnetion;

    private int resType;
    private boolean isMulti;
    private long uploadTime;
    private static String mStrDescribe = "";
    /**
     * Whole length in bytes of the file being handled; parserUploadFileRes and transFileData
     * rewrite it from the message's stored length before using it.
     */
    private int fileLength;
    private List<String> upLoadPhotos = new ArrayList<>();
    private List<String> fileList = new ArrayList<>();
    private int index = 0;
    /**
     * Delay in milliseconds between runs of the repeating runnable below.
     */
    private int TIME = 1000;

    private int uploadPosition;

    private int uploadBulkId;

    private int uploadBulkSize;

    /**
     * Bulk size in bytes reported by the last successful UploadFileRes; transFileData and
     * parserCheckBulkRes split every file with this one value until another response changes it.
     */
    private int bulkSize;

    /**
     * Byte count of the latest piece read in transFileData.
     */
    private int tmpSize;

    /**
     * Index of the bulk last passed to transFileData; checkBulkReq reads it only for logging.
     */
    private int bulkCount;

    private int secondsBeforeuploadPosition;
    private int secondsBeforeBulkId;

    private int clientBatchId;
    private static int reUpLoadCounts;
    private int curBulkPos;
    /**
     * Length of the file last announced by uploadFileReq; besides that method, it is read only in
     * a log line of checkBulkReq.
     */
    private int locBulkSize;
    private long completeTime;
    private List<Long> uploadBatchIdList = new ArrayList<>();


    private ClassBatchDao mClassBatchDao;


    /**
     * Messages keyed by their context id, from the publish response until NotifyTransComplete
     * removes them. Each item also carries the current bulk index, the whole file length (stored
     * as its bulk size), and the byte buffers of the bulk being sent and checked.
     */
    private Map<Long, MsgItem> uploadMessagePhotoMap = new HashMap<Long, MsgItem>();

    /**
     * Uploads that got a server address. uploadFileUpdate sends an UploadFileReq for each of them
     * whenever the upload server reports a successful connection, and NotifyTransComplete removes
     * an entry once its upload completes.
     */
    private List<PublishPhotoModel> publishPhotoModelList = new ArrayList<>();

    /**
     * Message of the latest publishChatPhotoReq; the next publish response is paired with whatever
     * message this field holds when it arrives.
     */
    private MsgItem msgItem = new MsgItem();

    /**
     * Subscribes to the publish response on the main event center and to the upload-file responses
     * and notices on the upload event center; the DAOs come from the given context.
     */
    private SendChatVoiceParse(Context mContext) {
        this.mPtoDao = DaoFactory.getBatchPhotoDao(mContext);//实例化数据库管理类
        this.mClassBatchDao = DaoFactory.getClassBatchDao(mContext);
        EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PublishPhotoRes, this);
        UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_UploadFileRes, this);
        UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyTransStatus, this);
        UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyTransComplete, this);
        UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_CheckBulkRes, this);

    }

    /**
     * Lazily creates the single instance; the context passed on the first call builds the DAOs and
     * is ignored on later calls.
     */
    public static SendChatVoiceParse getInstance(Context context) {
        if (instance == null) {
            instance = new SendChatVoiceParse(context);
        }
        return instance;
    }


    /**
     * @see DaoFactory
     */
    public ClassPhotoDao getPtoDao() {
        return mPtoDao;
    }

    public ClassBatchDao getClassBatchDao() {
        return mClassBatchDao;
    }

    /**
     * 事件监听
     */
    @Override
    public void update(Event event) {

        // Only the upload-socket reconnect request is acted on here; any other event id is ignored
        // by this method.
        short id = event.getId();
        switch (id) {
            //tcp重连事件
            case Source.RECONNECT_UPLOAD_SOCKET:
                reconnection();
                break;

            default:
                break;
        }
    }


    @Override
    public void uploadFileUpdate(Event event) {
        // A successful upload-server connection sends an UploadFileReq for every queued model; the
        // two response ids below are accepted but not processed in this method.
        short _id = event.getId();
        switch (_id) {
            // 连接服务器
            case Source.CONNECTION_UPLOAD_SERVER_SUCCESSFUL:
                //进行登录完后要进行的操作
                for (PublishPhotoModel model : publishPhotoModelList) {
                    uploadFileReq(model);
                }
                break;
            case ProtoIncPB.CMD_UploadFileRes:
                break;
            case ProtoIncPB.CMD_CheckBulkRes:
                break;
            default:
                break;
        }

    }


    /**
     * 发送语音发布请求
     */
    public void publishChatPhotoReq(int resType, MsgItem messageItem) {
        // Type and message are stored before sending because the response handler reads msgItem to
        // key the upload; a second call before the response arrives replaces the stored message.
        Log.e("发送语音信息", "发送语音请求");
        this.resType = resType;
        msgItem = messageItem;
        mUploadFileParse = UploadFileParse.getInstance((HFApplication.getContext()));
        HfProtocol.PublishPhotoReq.Builder builder = HfProtocol.PublishPhotoReq.newBuilder();
        builder.setResType(resType);
        builder.setUserId(MyUserUtil.getUserId());
        // Goes out on the main event center, not the upload socket, since the upload server is
        // only known once the response names it.
        Packet prto = new Packet(ProtoIncPB.CMD_PublishPhotoReq);
        prto.setBody(builder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(prto));
    }


    /**
     *发送语音之后server端返回的res,会返回一个服务器地址，要根据这个地址和UploadFile的SERVER进行连接
     * @param objEvent
     */
    public void parserPublishClassPhotoRes(Event objEvent) {
        Log.e("发送语音信息", "PublishPhotoRes收到了");
        HfProtocol.PublishPhotoRes res = null;
        try {
            PacketEvent event = (PacketEvent) objEvent;
            Packet packet = event.getPacket();
            res = HfProtocol.PublishPhotoRes.parseFrom(packet.getBody());
            Log.e(TAG, res.getResult() + "/.." + res.getClientBatchId() + "-----" + res.getBnonce() + "type---" + res.getUploadServer().getType() + "addr---" + res.getUploadServer().getAddr() + "maxConnection---" + res.getUploadServer().getMaxConnection());

            int clientBatchId = res.getClientBatchId();
            String bnonce = res.getBnonce();

            PublishPhotoModel model = new PublishPhotoModel();
            model.setClientBatchId(clientBatchId);
            model.setBnonce(bnonce);
            // The message's context id becomes the key for the map, the model list and every later
            // upload response; the String round trip throws NumberFormatException, caught below,
            // if the id is not a decimal integer.
            model.setClientContext(Long.parseLong(String.valueOf(msgItem.getContextId())));

            if (res.getResult() == true) { //true 就是新建完了之后，然后找到server,然后socket连接，连接之后发送文件
                PublishPhotoModel.UploadServerInfo mServerInfo = model.new UploadServerInfo();

                mServerInfo.setType(res.getUploadServer().getType());
                mServerInfo.setAddr(res.getUploadServer().getAddr());
                mServerInfo.setMaxConnection(res.getUploadServer().getMaxConnection());
                model.setUploadServer(mServerInfo);

                // The duplicate check relies on PublishPhotoModel.equals.
                if (!(publishPhotoModelList.contains(model))) {
                    publishPhotoModelList.add(model);
                }
                // An existing entry is kept, so the first message stored under a context id wins.
                if (!uploadMessagePhotoMap.containsKey(model.getClientContext())) {
                    uploadMessagePhotoMap.put(model.getClientContext(), msgItem);
                }

                // Splits the address at its last colon, so "box:8000" gives host "box" and port
                // 8000; an address with no colon makes substring throw, and the catch below prints
                // it.
                String host = mServerInfo.getAddr().substring(0, mServerInfo.getAddr().lastIndexOf(":"));
                int port = Integer.parseInt(mServerInfo.getAddr().substring(mServerInfo.getAddr().lastIndexOf(":") + 1, mServerInfo.getAddr().length()));
                // Host and port are saved through MyUserUtil as well as used to get the connection
                // singleton.
                MyUserUtil.setUploadFileHost(host);
                MyUserUtil.setUploadFilePort(port);
                mSocketConnetion = UploadFileSocketConnection.getInstance(host, port);
                Log.e(TAG, "host==" + host + "port==" + port);
                //判断连接状态
                if (!mSocketConnetion.isConnection()) {//如果未连接,连接之后走监听方法的逻辑
                    initSocket();
                } else {
                    Log.e(TAG, "链接之前就存在了,直接发就行");
                    uploadFileReq(model);
                }
            } else {
                T.showShort(HFApplication.getContext(), res.getErrorInfo());//输出错误信息
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 上传文件请求
     */
    @SuppressLint("DefaultLocale")
    public void uploadFileReq(PublishPhotoModel model) {
        // Announces one file to the upload server with its digest, algorithm, extension and
        // length, keyed by the model's context id; the reply is handled by parserUploadFileRes.
        Log.e("发送语音信息", "上传文件请求");
        HfProtocol.UploadFileReq.Builder builder = HfProtocol.UploadFileReq.newBuilder();
        builder.setUserId(MyUserUtil.getUserId());
        builder.setBnonce(model.getBnonce());
        // The message context id is the key that ties the request, the message map and the pending
        // model list together. It is taken from the model, which holds the id of its own message.
        builder.setClientContext(model.getClientContext());

        // A missing entry is filled with the current msgItem so that the lookup on the next line
        // finds an item.
        if (!uploadMessagePhotoMap.containsKey(model.getClientContext())) {
            uploadMessagePhotoMap.put(model.getClientContext(), msgItem);
        }
        MsgItem item = uploadMessagePhotoMap.get(model.getClientContext());

        HfProtocol.UploadFileReq.FileInfo.Builder fileBuilder = builder.getFileBuilder();
        Log.e(TAG, "voiceLocal===" + item.getVoiceLocalUrl());
        File file = new File(item.getVoiceLocalUrl());

        // The digest is the MD5 of the whole file as UploadFileUtil reads it into memory; the
        // algorithm is sent as the constant 1.
        fileBuilder.setDigest(MD5.getMD5String(UploadFileUtil.readFile(item.getVoiceLocalUrl())));
        fileBuilder.setAlgorithm(1);

        // Whole file length passes through a decimal string into an int, so a file longer than
        // Integer.MAX_VALUE bytes makes parseInt throw. The item's bulk size is set to this whole
        // length, which later steps read as the file length.
        locBulkSize = Integer.parseInt(String.valueOf(file.length()));
        // Format is the lower-cased text after the last dot, so "note.AMR" gives "amr"; a name
        // with no dot gives the whole name, because lastIndexOf returns -1.
        fileBuilder.setFormat(file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase());
        fileLength = locBulkSize;
        item.setBulkSize(locBulkSize);
        fileBuilder.setLength(fileLength);
        builder.setFile(fileBuilder);
        Log.e(TAG, "UploadFileReq:---Format===" + file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()) + "----Length..." + file.length() + "b");
        UploadFilePacket packet = new UploadFilePacket(ProtoIncPB.CMD_UploadFileReq);
        packet.setBody(builder.build().toByteArray());
        UploadFileEventCenter.dispatch(new UploadFilePacketEvent(packet));

    }

    /**
     * 上传文件响应
     */
    public void parserUploadFileRes(Event objEvent) {
        // Reads the server's bulk size and resume status for one context; a result of 1 is the
        // only value treated as success.
        Log.e("发送语音信息", "上传文件请求结果");
        UploadFilePacketEvent event = (UploadFilePacketEvent) objEvent;
        UploadFilePacket packet = event.getPacket();
        try {
            HfProtocol.UploadFileRes res = HfProtocol.UploadFileRes.parseFrom(packet.getBody());
            Log.e(TAG, "UploadFileRes:----fnonce..." + res.getFnonce() + "----bulkSize..." + res.getBulkSize() + "----CurBulk..." + res.getStatus().getCurBulk() + "----curBulkPos..." + res.getStatus().getCurBulkPos() + "----getResult..." + res.getResult() + "---fileLength===" + fileLength + "---ClientContext===" + res.getClientContext());

            if (res.getResult() == 1) {

                String fnonce = res.getFnonce();
                bulkSize = res.getBulkSize();
                FileStatusModel mFileStatusModel = new FileStatusModel();
                long clientContext = res.getClientContext();
                // The message's stored whole length replaces whatever fileLength held from another
                // upload.
                fileLength = uploadMessagePhotoMap.get(clientContext).getBulkSize();
                mFileStatusModel.setCurBulk(res.getStatus().getCurBulk());
                mFileStatusModel.setCurBulkPosition(res.getStatus().getCurBulkPos());

                // A resume position short of the file length sends the rest of bulk curBulk from
                // that offset and then its check. The item's bulk count is set first because
                // checkBulkReq takes the bulk id from it.
                if (mFileStatusModel.getCurBulkPosition() < fileLength) { //位移如果小于文件大小就直接开始传
                    Log.e(TAG, "位移小于文件大小,uploadMessagePhotoMap.size===" + uploadMessagePhotoMap.size());
                    for (long key : uploadMessagePhotoMap.keySet()) {
                        Log.e(TAG, "uploadMessagePhotoMap的key===" + key);
                    }
                    try {
                        uploadMessagePhotoMap.get(clientContext).setBulkConut(res.getStatus().getCurBulk());
                        transFileData(mFileStatusModel.getCurBulkPosition(), res.getStatus().getCurBulk(), fnonce, clientContext);
                        checkBulkReq(fnonce, clientContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (mFileStatusModel.getCurBulkPosition() == fileLength) { //文件就发送一块
                    checkBulkReq(fnonce, clientContext);
                }
            } else {
                res.getResult();
                //没有传成功需要一些处理

            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }


    /**
     * 文件数据传输分块
     *
     * @throws Exception
     */
    public void transFileData(int bulkPosition, int bulkNumber, String fnonce, long clientContext) throws Exception {

        // Reads one bulk of the file and sends it as TransFileData pieces. bulkNumber picks the
        // bulk, which starts at bulkSize*bulkNumber, and bulkPosition is the offset inside it to
        // resume from. Besides the bytes to send, the whole bulk is kept in the item's upload
        // buffer so that checkBulkReq can hash it.
        Log.e(TAG, "传输数据");
        bulkCount = bulkNumber;
        String voicePath = uploadMessagePhotoMap.get(clientContext).getVoiceLocalUrl();
        fileLength = uploadMessagePhotoMap.get(clientContext).getBulkSize();

        // Opened before the try, but the finally below still closes it because it is already
        // assigned when the try begins.
        InputStream in = new FileInputStream(voicePath);


        // Second stream reads the bulk from its start, regardless of the resume offset, so the
        // check digest covers the whole bulk.
        InputStream uin = null;

        InputStream bulkIn = null;
        try {
        uin = new FileInputStream(voicePath);

        // 块的起始位
        if (bulkSize < fileLength - bulkSize * bulkNumber) {//文件未读取数据大于一块大小
            // Taken when more than one bulk remains from this bulk's start. With fileLength 25000
            // and bulkSize 10000, bulk 0 (25000 left) and bulk 1 (15000 left) land here; each
            // sends bulkSize minus bulkPosition bytes and keeps all 10000 for the check.
            in.skip(bulkSize * bulkNumber + bulkPosition);
            uin.skip(bulkSize * bulkNumber);

            uploadMessagePhotoMap.get(clientContext).setBulkByte(new byte[bulkSize - bulkPosition]);
            uploadMessagePhotoMap.get(clientContext).setUploadBulkByte(new byte[bulkSize]);

            in.read(uploadMessagePhotoMap.get(clientContext).getBulkByte());
            uin.read(uploadMessagePhotoMap.get(clientContext).getUploadBulkByte());

            bulkIn = UploadFileUtil.byte2Input(uploadMessagePhotoMap.get(clientContext).getBulkByte());
        } else if (bulkNumber != 0) {

            // Last bulk of a file that spans several bulks: bulk 2 of the 25000-byte example has
            // 5000 bytes left, so both buffers are sized by available() to reach the end of the
            // file. A remainder of exactly one bulk, as in bulk 1 of a 20000-byte file, also comes
            // here.
            in.skip(bulkSize * bulkNumber + bulkPosition);
            uin.skip(bulkSize * bulkNumber);

            uploadMessagePhotoMap.get(clientContext).setBulkByte(new byte[in.available()]);
            uploadMessagePhotoMap.get(clientContext).setUploadBulkByte(new byte[uin.available()]);

            in.read(uploadMessagePhotoMap.get(clientContext).getBulkByte());
            uin.read(uploadMessagePhotoMap.get(clientContext).getUploadBulkByte());

            bulkIn = UploadFileUtil.byte2Input(uploadMessagePhotoMap.get(clientContext).getBulkByte());
        } else {
            // Bulk 0 of a file no larger than one bulk is streamed straight from the file after
            // skipping the resume offset. The upload buffer is left untouched, so checkBulkReq
            // falls back to hashing the whole file, which here equals the bulk.
            in.skip(bulkPosition);
            bulkIn = in;
        }

        tmpSize = 0;
        byte[] _byte = null;
        byte[] buffer = new byte[1024 * 5];

        Log.e(TAG, bulkPosition + "====bulkPosition--文件剩余长度===" + (fileLength - bulkSize * bulkNumber) + "---文件位移===" + (bulkSize * bulkNumber));

        // Each piece carries the bulk id, its offset inside the bulk and its length, so a
        // 10000-byte bulk sent from offset 0 goes as 5120 bytes at offset 0 and 4880 bytes at
        // offset 5120. The piece CRC is sent as the constant 1.
        while ((tmpSize = bulkIn.read(buffer)) != -1) {
            Log.e(TAG, "本次可读取的长度为===" + tmpSize);
            HfProtocol.TransFileData.Builder builder = HfProtocol.TransFileData.newBuilder();
            builder.setFnonce(fnonce);
            builder.setBulkId(bulkNumber);
            builder.setBulkOffset(bulkPosition);
            builder.setPieceSize(tmpSize);
            builder.setPieceCrc(1);

            // A full buffer is sent as is, while a shorter last piece is trimmed with subBytes so
            // that stale bytes from the previous read are not sent.
            if (tmpSize == 1024 * 5) {
                builder.setData(ByteString.copyFrom(buffer));
                Log.e(TAG, "transFileData:----uploadLength..." + bulkPosition + "----fileByte.length..." + buffer.length + "下次可读取的长度为===" + bulkIn.available());
            } else {
                _byte = new byte[tmpSize];
                _byte = subBytes(buffer, 0, tmpSize);
                builder.setData(ByteString.copyFrom(_byte));
                Log.e(TAG, "transFileData:----uploadLength..." + bulkPosition + "----fileByte.length..." + _byte.length + "下次可读取的长度为===" + bulkIn.available());
            }


            // Advanced after the builder has taken the old value, so the next piece starts where
            // this one ended.
            bulkPosition = bulkPosition + tmpSize;
            UploadFilePacket packet = new UploadFilePacket(ProtoIncPB.CMD_TransFileData);
            packet.setBody(builder.build().toByteArray());
            UploadFileEventCenter.dispatch(new UploadFilePacketEvent(packet));
        }
        } finally {
        // In the single-bulk case bulkIn is the same stream as in; closing a FileInputStream a
        // second time has no effect.
        in.close();
        if (uin != null) uin.close();
        if (bulkIn != null) bulkIn.close();
        }
    }

    /**
     * 上传块校验
     */
    public void checkBulkReq(String fnonce, long clientContext) {
        // Asks the server to verify the bulk just sent, by index, length and MD5. The bulk id
        // comes from the item's bulk count, so callers must set that count before calling.
        HfProtocol.CheckBulkReq.Builder builder = HfProtocol.CheckBulkReq.newBuilder();
        builder.setFnonce(fnonce);
        builder.setBulkId(uploadMessagePhotoMap.get(clientContext).getBulkConut());//块认证通过之后第几块

        try {
            // An absent or empty upload buffer means no bulk bytes were kept, as after a
            // single-bulk send, so the whole file and its stored length stand in for the bulk.
            if (uploadMessagePhotoMap.get(clientContext).getUploadBulkByte() == null || uploadMessagePhotoMap.get(clientContext).getUploadBulkByte().length == 0) {//把字节置空后再穿

                InputStream in = new FileInputStream(uploadMessagePhotoMap.get(clientContext).getVoiceLocalUrl());

                byte[] bulkByte = UploadFileUtil.readStream(in);

                builder.setBulkSize(uploadMessagePhotoMap.get(clientContext).getBulkSize());
                builder.setMd5Result(MD5.getMD5String(bulkByte));
                Log.e(TAG, "CheckBulkReq:----fnonce==" + fnonce + "-----BulkId==" + bulkCount + "----locBulkSize" + "----BulkSize===" + locBulkSize);
            } else {
                builder.setBulkSize(uploadMessagePhotoMap.get(clientContext).getUploadBulkByte().length);//块长度
                builder.setMd5Result(MD5.getMD5String(uploadMessagePhotoMap.get(clientContext).getUploadBulkByte()));
                Log.e(TAG, "CheckBulkReq:----fnonce==" + fnonce + "-----BulkId==" + bulkCount + "----bulkByte" + "----BulkSize===" + uploadMessagePhotoMap.get(clientContext).getUploadBulkByte().length);
            }

            // Both buffers are emptied after hashing, so a later check only sees bytes kept by a
            // later transFileData and otherwise takes the whole-file branch above.
            uploadMessagePhotoMap.get(clientContext).setBulkByte(new byte[0]);
            uploadMessagePhotoMap.get(clientContext).setUploadBulkByte(new byte[0]);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The packet is sent even if reading failed above; it then carries only the fields set
        // before the exception.
        UploadFilePacket packet = new UploadFilePacket(ProtoIncPB.CMD_CheckBulkReq);
        packet.setBody(builder.build().toByteArray());
        UploadFileEventCenter.dispatch(new UploadFilePacketEvent(packet));
    }

    /**
     * 上传块校验响应
     */
    public void parserCheckBulkRes(Event objEvent) {
        // On success the bulk count moves past the checked bulk. While bulkSize times that count
        // is below the file's length on disk, the next bulk is sent from offset 0 and then
        // checked. For 25000 bytes and bulkSize 10000, the checks of bulks 0 and 1 start bulks 1
        // and 2, and the check of bulk 2 sends nothing more, since 30000 is not below 25000.
        try {
            UploadFilePacketEvent event = (UploadFilePacketEvent) objEvent;
            UploadFilePacket packet = event.getPacket();
            HfProtocol.CheckBulkRes res = HfProtocol.CheckBulkRes.parseFrom(packet.getBody());
            if (res.getResult() == true) {
                Log.e(TAG, "CheckBulkRes:-----fnonce" + res.getFnonce() + "-----bulkId===" + res.getBulkId());
                uploadMessagePhotoMap.get(res.getClientContext()).setBulkConut(res.getBulkId() + 1L);
                // The long cast keeps the product from wrapping in int arithmetic.
                if ((long) bulkSize * (res.getBulkId() + 1L) < new File(uploadMessagePhotoMap.get(res.getClientContext()).getVoiceLocalUrl()).length()) {
                    // The long count passes through a decimal string into an int; a value outside
                    // the int range throws and is caught below.
                    transFileData(0, Integer.parseInt(String.valueOf(uploadMessagePhotoMap.get(res.getClientContext()).getBulkConut())), res.getFnonce(), res.getClientContext());
                    checkBulkReq(res.getFnonce(), res.getClientContext());
                }
            } else {
                Log.e(TAG, "上传失败了,需要重新传此块");
                // The stored bulk count is left unchanged, so the same bulk is sent again from its
                // start, and checked again.
                transFileData(0, Integer.parseInt(String.valueOf(uploadMessagePhotoMap.get(res.getClientContext()).getBulkConut())), res.getFnonce(), res.getClientContext());
                checkBulkReq(res.getFnonce(), res.getClientContext());
            }

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传传输状态通知
     */
    public void NotifyTransStatus(Event objEvent) {
        // Progress notices are parsed and logged only; no state changes.
        UploadFilePacketEvent event = (UploadFilePacketEvent) objEvent;
        UploadFilePacket packet = event.getPacket();
        try {
            HfProtocol.NotifyTransStatus res = HfProtocol.NotifyTransStatus.parseFrom(packet.getBody());
            Log.e(TAG, "NotifyTransStatus:----fnonce..." + res.getFnonce() + "----bulkId..." + res.getBulkId() + "----position..." + res.getPosition());

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传完成通知
     */
    public void NotifyTransComplete(Event objEvent) {
        // Marks a voice upload finished: the message gets the server's resource id as its content
        // and is dispatched as UPLOAD_CHAT_VOICE_COMPLETE on the main event center, and then its
        // model and map entry are dropped.
        try {
            HfProtocol.NotifyTransComplete res = HfProtocol.NotifyTransComplete.parseFrom(((UploadFilePacketEvent) objEvent).getPacket().getBody());
            Log.e(TAG, "NotifyTransComplete:----fnonce..." + res.getFnonce() + "----serverBatchId..." + res.getServerBatchId() + "----ResId..." + res.getResId() + "----ClientBatchId()..." + res.getClientBatchId() + "----ClientContext()..." + res.getClientContext());
            Event event = new Event(Source.UPLOAD_CHAT_VOICE_COMPLETE);

            // An unknown context, including a repeated notice for an upload already removed, ends
            // here without dispatching.
            if (!uploadMessagePhotoMap.containsKey(res.getClientContext())) {
                return;
            }
            MsgItem mItem = uploadMessagePhotoMap.get(res.getClientContext());
            mItem.setContent(String.valueOf(res.getResId()));
            event.setObject(mItem);
            EventCenter.dispatch(event);

            // When the upload connection is still up, the need-reconnection flag is cleared.
            if (mSocketConnetion.isConnection()) {//判断是否断开的是上传文件服务器，如果是的话要做重连的特殊处理
                MyUserUtil.setNeedReconnection(false);
            }
            PublishPhotoModel mPhotoModel = new PublishPhotoModel();
            // Picks the model with the same nonzero context id, and the last match wins if there
            // are several. With no match, a new empty model is passed to remove, and its effect
            // then depends on PublishPhotoModel.equals.
            for (PublishPhotoModel model : publishPhotoModelList) {
                if (model.getClientContext() != 0 && model.getClientContext() == res.getClientContext()) {
                    mPhotoModel = model;
                }
            }
            Log.e(TAG, "deleteModel,contextID==" + mPhotoModel.getClientContext());
            publishPhotoModelList.remove(mPhotoModel);
            uploadMessagePhotoMap.remove(res.getClientContext());

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }


    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * this singleton, and that thread must have one.
     */
    Handler handler = new Handler();

    /**
     * Each run reschedules itself TIME ms later, so once posted it repeats every second until it
     * is removed from the handler.
     */
    Runnable runnable = new Runnable() {
// handler自带方法实现定时器
        @Override
        public void run() {
            try {
                handler.postDelayed(this, TIME);
                System.out.println("do...");
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };

    /**
     * 初始化socket连接回调
     */
    private void initSocket() {
        // Subscribes to reconnect requests and to connection success on the upload event center.
        // It then installs callbacks that report a network error and reconnect whenever the
        // connection fails or closes, and starts the first connection attempt.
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
        // The first connection attempt also goes through reconnection.
        reconnection();
    }

    /**
     * TCP实现
     */
    private synchronized void reconnection() {
        // Synchronized on this instance, so the socket callbacks and the reconnect event never run
        // it at the same time; failures are printed and not retried here.
        try {
            mSocketConnetion.reconnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies count bytes starting at begin into a new array, so (buffer, 0, 4880) gives the first
     * 4880 bytes; a begin plus count past the end of src throws ArrayIndexOutOfBoundsException.
     */
    public byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        for (int i = begin; i < begin + count; i++) bs[i - begin] = src[i];
        return bs;
    }

    /**
     * Maps the network type from NetWorkUtil to a number: 3 gives 10, 4 gives 15, and any other
     * type gives 5.
     */
    private int pieceSize() {
        //判断网络类型
        int pieaceSize = 5;
        switch (NetWorkUtil.getNetWorkType(HFApplication.getContext())) {
            case 3:
                pieaceSize = 10;
                break;
            case 4:
                pieaceSize = 15;
                break;
            default:
                pieaceSize = 5;
                break;
        }

        return pieaceSize;
    }


}
