/*
 * Uploads the user's avatar image through a chain of request and reply messages. A publish request
 * on EventCenter returns a nonce and an upload server address. The class then opens or reuses the
 * upload socket and sends an upload-file request carrying the file's MD5, length and format. The
 * server's reply gives a bulk size and a resume point, and the file is streamed in 5120-byte
 * pieces per bulk. After each bulk, an MD5 check request decides whether the next bulk is sent or
 * the same bulk is sent again. Progress lives in the singleton's fields together with MyUserUtil's
 * upload-avatar flag, and a completion notice clears both.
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

@SuppressLint("UseSparseArrays")
public class UploadAvatarParse implements EventUpdateListener,UploadFileEventUpdateListener,SharedPrefConstant {
	private String TAG = getClass().getSimpleName();
	/**
	 * Single shared instance; the constructor registers it with both event centers, so creating it
	 * once is what subscribes it.
	 */
	private static UploadAvatarParse instance ;
	private UploadFileSocketConnection mSocketConnetion;
	private UploadFileParse mUploadFileParse;
	/**
	 * Delay in milliseconds between reposts of runnable below.
	 */
	private int TIME = 1000;
	/**
	 * Set by publishClassPhotoReq even when no request goes out; cleared on upload failure or
	 * completion. RESEND_FILE restarts the upload only while it is true.
	 */
	private boolean uploading = false;
	/**
	 * Subscribes to the publish reply, network errors and resend on EventCenter, and to the
	 * upload-server replies on UploadFileEventCenter.
	 */
	private UploadAvatarParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PublishPhotoRes, this);
		EventCenter.addEventUpdateListener(Source.NET_ERROR, this);
		EventCenter.addEventUpdateListener(Source.RESEND_FILE, this);
        
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_UploadFileRes, this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyTransStatus, this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyTransComplete, this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_CheckBulkRes, this);
		
	}
	
	/**
	 * Lazily creates the instance on first call; later calls return it and ignore their argument.
	 */
	public static UploadAvatarParse getInstance(Context context) {
		if (instance == null) {
			instance = new UploadAvatarParse(context);
		}
		return instance;
	}
	
	@Override
	public void update(Event event) {
		final short eventId = event.getId();
		switch (eventId) {
		// A network error only counts while an avatar upload is marked in progress; the flag is
		// cleared on the UI thread together with the message.
		case Source.NET_ERROR:
			// 若仍处于上传头像状态，提示上传失败
			if (MyUserUtil.isUploadAvatar()) {
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					public void run() {
						T.showLong(HFApplication.getContext(), "头像上传失败,请重试");
						MyUserUtil.setUploadAvatar(false);
					}
				});
			}
			break;
		case ProtoIncPB.CMD_PublishPhotoRes:
			Log.e(TAG, "PublishPhotoRes收到了");
			break;
		// Resends with the stored path as a head portrait; publishClassPhotoReq sends nothing
		// while the upload flag is still set.
		case Source.RESEND_FILE:
           Log.e(TAG, "------------------------------------------1走这里");
		   if (uploading) {
			Log.e(TAG, "------------------------------------------2走这里");
			publishClassPhotoReq(avatatPath,UploadFileResType.HEAD_PORTRAIT.value());
		  }
		   break;
		default:
			break;
		}
	}
	
	@Override
	public void uploadFileUpdate(Event event) {
		final short eventId = event.getId();
		switch (eventId) {
		// Fires after initSocket connects; the path is emptied by NotifyTransComplete, so a
		// reconnect after completion does not upload again.
		case Source.CONNECTION_UPLOAD_SERVER_SUCCESSFUL:
			if (!TextUtils.isEmpty(avatatPath)) {
				uploadFileReq();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 上传头像，发送发布请求
	 * 
	 * @param paths 头像文件路径
	 * @param resType 资源类型
	 */
	
	private String avatatPath;
	private String bNonce;
	/**
	 * Sends only when no avatar upload is marked, setting the mark before dispatch so repeated
	 * calls are dropped until it is cleared. The client batch id is always 1.
	 */
	public synchronized void publishClassPhotoReq(String paths,int resType) {
		uploading = true;
		if (!MyUserUtil.isCanExit()) {
			MyUserUtil.setCanExit(true);
		} 
		// 当前没有正在上传的头像时才发送请求
		if (!MyUserUtil.isUploadAvatar()) {
		// From here the path becomes the file that uploadFileReq, transFileData and checkBulkReq
		// all read.
		MyUserUtil.setUploadAvatar(true);
		avatatPath = paths;
		Log.e(TAG, avatatPath);
		mUploadFileParse = UploadFileParse.getInstance(HFApplication.getContext());
		HfProtocol.PublishPhotoReq.Builder builder = HfProtocol.PublishPhotoReq.newBuilder();
		builder.setResType(resType);
		builder.setUserId(MyUserUtil.getUserId());
		builder.setClientBatchId(1);
		Packet packet = new Packet(ProtoIncPB.CMD_PublishPhotoReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
		}
	}
	
	/**
	 * avatarBulkByte holds the bytes sent for the current bulk from the resume point on;
	 * avatarUploadBulkByte holds the whole bulk from its start, for checkBulkReq's size and MD5.
	 */
	private byte[] avatarBulkByte,avatarUploadBulkByte;
	/**
	 * Holds the whole file length in bytes, set in uploadFileReq and compared with server offsets.
	 */
	private int locBulkSize;
	@SuppressLint("UseValueOf")
	public void parserPublishClassPhotoRes(Event event){
		try {
			HfProtocol.PublishPhotoRes res = HfProtocol.PublishPhotoRes.parseFrom(((PacketEvent)event).getPacket().getBody());
			Log.e(TAG, res.getResult()+"/.."+res.getClientBatchId()+"-----"+res.getBnonce()
					+ "type---" + res.getUploadServer().getType() + "addr---"
					+ res.getUploadServer().getAddr() + "maxConnection---"
					+ res.getUploadServer().getMaxConnection());
			
			if (res.getResult()) {
				int clientBatchId = res.getClientBatchId();
				String bnonce = res.getBnonce();
				PublishPhotoModel publishClassPhotoEventModel = new PublishPhotoModel();
				publishClassPhotoEventModel.setClientBatchId(clientBatchId);
				publishClassPhotoEventModel.setBnonce(bnonce);
				bNonce = bnonce;
				PublishPhotoModel.UploadServerInfo uploadServer = publishClassPhotoEventModel.new UploadServerInfo();
				uploadServer.setType(res.getUploadServer().getType());
				uploadServer.setAddr(res.getUploadServer().getAddr());
				uploadServer.setMaxConnection(res.getUploadServer().getMaxConnection());
				publishClassPhotoEventModel.setUploadServer(uploadServer);
				
				// The address is split at its last colon, so "srv:9000" gives host "srv" and port
				// 9000. An address with no colon makes substring throw, and the outer catch logs
				// it.
				String host = uploadServer.getAddr().substring(0,uploadServer.getAddr().lastIndexOf(":"));
				int port = Integer.parseInt(uploadServer.getAddr().substring(uploadServer.getAddr().lastIndexOf(":")+1,uploadServer.getAddr().length()));
				MyUserUtil.setUploadFileHost(host);
				MyUserUtil.setUploadFilePort(port);
				mSocketConnetion = UploadFileSocketConnection.getInstance(host, port);
				Log.e(TAG, "host=="+host+"port=="+port);
				// An already open connection gets the upload-file request at once; otherwise
				// sending waits for CONNECTION_UPLOAD_SERVER_SUCCESSFUL in uploadFileUpdate.
				if (!mSocketConnetion.isConnection()) {
					initSocket();
				}else {
					Log.e(TAG, "链接之前就存在了,直接发就行");
					uploadFileReq();
				}
			}else {
				// publishClassPhotoReq sends only while no avatar upload is marked in progress; the
				// mark is cleared after it, so a later upload can start.
				publishClassPhotoReq(avatatPath,res.getResType());
				MyUserUtil.setUploadAvatar(false);
				T.showShort(HFApplication.getContext(), res.getErrorInfo());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@SuppressLint("DefaultLocale") 
	public synchronized void uploadFileReq(){
		if (TextUtils.isEmpty(avatatPath)) {
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					if (MyUserUtil.isUploadAvatar()) {
						MyUserUtil.setUploadAvatar(false);
					}
					T.showLong(HFApplication.getContext(), "头像上传失败,请重试");
				}
				
			});
		} else {
			if (TextUtils.isEmpty(bNonce)) {
				publishClassPhotoReq(avatatPath,UploadFileResType.HEAD_PORTRAIT.value());
			} else {
				HfProtocol.UploadFileReq.Builder builder = HfProtocol.UploadFileReq.newBuilder();
				builder.setUserId(MyUserUtil.getUserId());//userId
				builder.setBnonce(bNonce);//的客户端图片批次Id
				builder.setClientContext(1L);
				HfProtocol.UploadFileReq.FileInfo.Builder fileInfo = builder.getFileBuilder();
				File file = new File(avatatPath);
				// The digest covers the whole file, unlike checkBulkReq, which hashes one bulk.
				fileInfo.setDigest(MD5.getMD5String(UploadFileUtil.readFile(avatatPath)));
				fileInfo.setAlgorithm(1);// RFC1321标准的MD5算法
				// A length beyond int range makes parseInt throw.
				locBulkSize = Integer.parseInt(String.valueOf(file.length()));
				// Takes the text after the last dot, lowercased, so "Face.JPG" gives "jpg"; a name
				// with no dot yields the whole name, since lastIndexOf returns -1.
				fileInfo.setFormat(file.getName().substring(file.getName().lastIndexOf(".")+1, file.getName().length()).toLowerCase());//文件格式
				fileInfo.setLength(locBulkSize);//  (单位b)
				builder.setFile(fileInfo);
				Log.e(TAG, "UploadFileReq:---Format==="+file.getName().substring(file.getName().lastIndexOf(".")+1, file.getName().length())+"----Length..."+file.length()+"b");
				UploadFilePacket packet = new UploadFilePacket(ProtoIncPB.CMD_UploadFileReq);
				packet.setBody(builder.build().toByteArray());
				UploadFileEventCenter.dispatch(new UploadFilePacketEvent(packet));
			}
		}
	}
	
	private int bulkSize;
	/**
	 * Result 1 lets the upload go on from the server's bulk and offset. Any other result ends the
	 * attempt and clears the upload state.
	 */
	public void parserUploadFileRes(Event event){
		try {
			HfProtocol.UploadFileRes res = HfProtocol.UploadFileRes.parseFrom(((UploadFilePacketEvent)event).getPacket().getBody());
			Log.e(TAG, "UploadFileRes:----fnonce..."+res.getFnonce()+"----bulkSize..."+res.getBulkSize()+"----CurBulk..."+res.getStatus().getCurBulk()+"----curBulkPos..."+res.getStatus().getCurBulkPos()+"----getResult..."+res.getResult());
			// 1：可以继续上传
			if (res.getResult() == 1) {
				String fnonce = res.getFnonce();
				// Kept for transFileData and parserCheckBulkRes, which compute file offsets as
				// bulkSize times bulk id.
				bulkSize = res.getBulkSize();//分片大小
				long clientContext = res.getClientContext();
				FileStatusModel fileStatusModel = new FileStatusModel();
				fileStatusModel.setCurBulk(res.getStatus().getCurBulk());//分片ID
				fileStatusModel.setCurBulkPosition(res.getStatus().getCurBulkPos());//分片内偏移（文件位
				// 移）,文件的读取/写入点
				
				if (fileStatusModel.getCurBulkPosition() < locBulkSize) {
					Log.e(TAG, "位移小于文件大小");
					try {
					    // Makes checkBulkReq report the same bulk id that is about to be sent.
					    mBulkCount = res.getStatus().getCurBulk();
						transFileData(fileStatusModel.getCurBulkPosition(), res.getStatus().getCurBulk(),fnonce,clientContext);
						checkBulkReq(fnonce,clientContext);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (fileStatusModel.getCurBulkPosition() == locBulkSize) {
					checkBulkReq(fnonce,clientContext);
				} else {
					uploadFileReq();
				}
			}else{
				res.getResult();
				uploading = false;
				MyUserUtil.setUploadAvatar(false);
				T.showLong(HFApplication.getContext(), "头像上传失败,请重试");
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
	
	// 当前传输的分片ID
	private int bulkCount;
	private long mBulkCount;

	/**
	 * Opens the file twice. One stream starts at the resume point and supplies the bytes to send;
	 * the other starts at the bulk start and keeps the whole bulk for checking.
	 */
	public synchronized void transFileData(int bulkPosition, int bulkID,String fnonce,long clientContext) throws Exception{
		
		Log.e(TAG, "传输数据");
		bulkCount = bulkID;
		String filePath = avatatPath;
		InputStream uploadInputStream = new FileInputStream(filePath);
		InputStream uploadInputStream2 = new FileInputStream(filePath);
		InputStream pieceIn = null;
		// A bulk starts at file offset bulkSize*bulkID, so this resumes at
		// bulkSize*bulkID+bulkPosition; with bulkSize 65536, bulkID 1 and bulkPosition 100, the
		// skip is 65636. This branch applies when the rest of the file from the bulk start is
		// longer than a whole bulk, so the bulk is not the file's last.
		if (bulkSize < locBulkSize-(bulkSize*bulkID)) {
			uploadInputStream.skip(bulkSize*bulkID+bulkPosition);
			uploadInputStream2.skip(bulkSize*bulkID);
			avatarBulkByte = new byte[bulkSize-bulkPosition];
			avatarUploadBulkByte = new byte[bulkSize];
			uploadInputStream.read(avatarBulkByte);
			uploadInputStream2.read(avatarUploadBulkByte);
			pieceIn = UploadFileUtil.byte2Input(avatarBulkByte);
		} else if (bulkID != 0) {
			uploadInputStream.skip(bulkSize*bulkID+bulkPosition);
			uploadInputStream2.skip(bulkSize*bulkID);
			avatarBulkByte = new byte[uploadInputStream.available()];
			avatarUploadBulkByte = new byte[uploadInputStream2.available()];
			uploadInputStream.read(avatarBulkByte);
			uploadInputStream2.read(avatarUploadBulkByte);
			pieceIn = UploadFileUtil.byte2Input(avatarBulkByte);//转输入流
		}else {
			uploadInputStream.skip(bulkPosition);
			pieceIn = uploadInputStream;
		}
		// Every TransFileData message carries at most 5120 bytes.
		byte[] byte_2=new byte[5120];//分片块
		int len = 0;
		// Offset within the bulk, starting at the resume point and advanced by each piece's
		// length.
		int uploadLength = bulkPosition;
		Log.e(TAG, bulkPosition+"====bulkPosition--文件剩余长度==="+(locBulkSize-(bulkSize*bulkID))+"---文件位移==="+(bulkSize*bulkID));
		while((len=pieceIn.read(byte_2))!=-1){
			Log.e(TAG, "本次可读取的长度为==="+len);
			HfProtocol.TransFileData.Builder transFileData = HfProtocol.TransFileData.newBuilder();
			transFileData.setFnonce(fnonce);
			transFileData.setBulkId(bulkID);
			transFileData.setBulkOffset(uploadLength);
			transFileData.setPieceSize(len);
			transFileData.setPieceCrc(1);
			// A full read sends the whole buffer; a shorter final read is cut to its length. For
			// example, 34464 bytes go as six full pieces and one piece of 3744.
			if (len == 5120) {
				transFileData.setData(ByteString.copyFrom(byte_2));// PieceSize个字节
				Log.e(TAG, "transFileData:----uploadLength..."+uploadLength+"----fileByte.length..."+byte_2.length+"下次可读取的长度为==="+pieceIn.available());
			} else {
				byte[] fileByte = new byte[len];
				byte[] newfileByte = subBytes(byte_2,0,len);
				transFileData.setData(ByteString.copyFrom(newfileByte));
				Log.e(TAG, "transFileData:----uploadLength..."+uploadLength+"----fileByte.length..."+newfileByte.length+"下次可读取的长度为==="+pieceIn.available());
			}
			uploadLength += len;
			UploadFilePacket packet = new UploadFilePacket(ProtoIncPB.CMD_TransFileData);
			packet.setBody(transFileData.build().toByteArray());
			UploadFileEventCenter.dispatch(new UploadFilePacketEvent(packet));
		}
		uploadInputStream.close();
		uploadInputStream2.close();
		pieceIn.close();
	}
	
	/**
	 * Size and MD5 come from the whole-bulk buffer when it has bytes; otherwise from the whole
	 * file with locBulkSize. Both buffers are then emptied, so the next check without a new bulk
	 * falls back to the whole file.
	 */
	public void checkBulkReq(String fnonce,long clientContext){
		HfProtocol.CheckBulkReq.Builder builder = HfProtocol.CheckBulkReq.newBuilder();
		builder.setFnonce(fnonce);
		builder.setBulkId(mBulkCount);
		try {
			if (avatarUploadBulkByte != null && avatarUploadBulkByte.length != 0) {
				builder.setBulkSize(avatarUploadBulkByte.length);
				builder.setMd5Result(MD5.getMD5String(avatarUploadBulkByte));
				Log.e(TAG, "CheckBulkReq:----fnonce=="+fnonce+"-----BulkId=="+bulkCount+"----bulkByte----BulkSize==="+avatarUploadBulkByte.length);
			} else {
				byte[] avatarByte = UploadFileUtil.readStream(new FileInputStream(avatatPath));
				builder.setBulkSize(locBulkSize);
				builder.setMd5Result(MD5.getMD5String(avatarByte));
				Log.e(TAG, "CheckBulkReq:----fnonce=="+fnonce+"-----BulkId=="+bulkCount+"----locBulkSize----BulkSize==="+locBulkSize);
			}
			avatarBulkByte = new byte[0];
			avatarUploadBulkByte = new byte[0];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent even when reading the file threw, with only the fields set so far.
		UploadFilePacket packet = new UploadFilePacket(ProtoIncPB.CMD_CheckBulkReq);
		packet.setBody(builder.build().toByteArray());
		UploadFileEventCenter.dispatch(new UploadFilePacketEvent(packet));
	}
	
	/**
	 * On success the next bulk id is the checked id plus 1, and it is sent from offset 0 if it
	 * starts inside the file. With bulkSize 65536 and a length of 100000, bulk 0 leads to bulk 1.
	 * Bulk 1 leads to 2, where 131072 is past the end, so sending stops. On failure the current
	 * mBulkCount bulk is sent again from its start.
	 */
	public void parserCheckBulkRes(Event event){
		try {
			HfProtocol.CheckBulkRes res = HfProtocol.CheckBulkRes.parseFrom(((UploadFilePacketEvent)event).getPacket().getBody());
			if (res.getResult()) {
				Log.e(TAG, "CheckBulkRes:-----fnonce"+res.getFnonce()+"-----bulkId==="+res.getBulkId());
				mBulkCount = res.getBulkId()+1L;
				if (mBulkCount * bulkSize < locBulkSize) {
					transFileData(0, Integer.parseInt(String.valueOf(mBulkCount)),res.getFnonce(),res.getClientContext());
					checkBulkReq(res.getFnonce(),res.getClientContext());
				}
			}else {
				Log.e(TAG, "上传失败了,需要重新传此块");
				transFileData(0, Integer.parseInt(String.valueOf(mBulkCount)),res.getFnonce(),res.getClientContext());
				checkBulkReq(res.getFnonce(),res.getClientContext());
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Decodes the transfer status only to log it; upload state is left unchanged.
	 */
	public void NotifyTransStatus(Event event){
		try {
			HfProtocol.NotifyTransStatus res = HfProtocol.NotifyTransStatus.parseFrom(((UploadFilePacketEvent)event).getPacket().getBody());
			Log.e(TAG, "NotifyTransStatus:----fnonce..."+res.getFnonce()+"----bulkId..."+res.getBulkId()+"----position..."+res.getPosition()+"----getClientContext..."+res.getClientContext());
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Acts only on head-portrait completions: clears the path, the uploading field and the flag,
	 * then dispatches UPLOAD_AVATAR_PHOTO_COMPLETE carrying the resource id.
	 */
	public void NotifyTransComplete(Event event){
		try {
			HfProtocol.NotifyTransComplete res = HfProtocol.NotifyTransComplete.parseFrom(((UploadFilePacketEvent)event).getPacket().getBody());
			if (res.getResType() == UploadFileResType.HEAD_PORTRAIT.value()) {
				Log.e(TAG, "NotifyTransComplete:----fnonce..."+res.getFnonce()+"----serverBatchId..."+res.getServerBatchId()+"----ResId..."+res.getResId()+"----ClientBatchId()..."+res.getClientBatchId());
				avatatPath = "";
				uploading = false;
				if (MyUserUtil.isUploadAvatar()) {
					MyUserUtil.setUploadAvatar(false);
				}
				Event event1 = new Event(Source.UPLOAD_AVATAR_PHOTO_COMPLETE);
				event1.setObject(res.getResId());
				EventCenter.dispatch(event1);
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Subscribes to connect and reconnect events before opening the socket. Every close or failure
	 * raises HfEvent.upLoadNetErrorNotify, except a failed reconnection, and then tries again. The
	 * final reconnection call is what opens the connection.
	 */
	private void initSocket() {
		UploadFileEventCenter.addEventUpdateListener(Source.RECONNECT_UPLOAD_SOCKET,this);
		UploadFileEventCenter.addEventUpdateListener(Source.CONNECTION_UPLOAD_SERVER_SUCCESSFUL,this);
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
		reconnection();
	}

	/**
	 * Failures of the reconnect attempt are only logged.
	 */
	private synchronized void reconnection() {
		try {
			mSocketConnetion.reconnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 读取从begin开始的count位子数组
	 * @param src  字节数组
	 * @param begin  开始位置
	 * @param count 需要读取的长度
	 * @return 子数组
	 */
	public  byte[] subBytes(byte[] src, int begin, int count) {
		byte[] bs = new byte[count];
		for (int i = begin; i < begin + count; i++)
			bs[i - begin] = src[i];
		return bs;
	}

	/**
	 * Maps network type 3 to 10, type 4 to 15, and any other value to 5.
	 */
	private int pieceSize() {
		int size = 5;
		int networkType = NetWorkUtil.getNetWorkType(HFApplication.getContext());
		switch (networkType) {
		case 3:
			size = 10;
			break;
		case 4:
			size = 15;
			break;
		default:
			size = 5;
			break;
		}
		return size;
	}
	
	/**
	 * Built on the constructing thread's Looper; a thread without one makes this constructor
	 * throw.
	 */
	Handler handler = new Handler();
	/**
	 * Once posted, it reposts itself every TIME milliseconds and prints on each run.
	 */
	Runnable runnable = new Runnable() {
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
}
