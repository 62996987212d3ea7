/*
 * Uploads a class sign-in photo in two phases over two event buses. publishClassPhotoReq sends a
 * publish request on the main channel. The response, parsed by parserPublishClassPhotoRes, gives
 * an upload credential and a server address; the upload socket is then connected or reused, and
 * uploadFileReq announces the file with its MD5 and length. parserUploadFileRes reads the server's
 * resume point and calls transFileData to stream the bulk in 5120-byte pieces, followed by
 * checkBulkReq with that bulk's MD5, while parserCheckBulkRes moves to the next bulk or resends
 * the current one. The path, credential, sizes and bulk buffers are fields of one singleton shared
 * by all these steps, and NotifyTransComplete resets them for the next upload.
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
public class SendSocialClassSignPhotoParse implements EventUpdateListener,
		UploadFileEventUpdateListener, SharedPrefConstant {

	private String TAG = getClass().getSimpleName();
	private UploadFileParse mUploadFileParse;
	/**
	 * Upload credential from a successful publish response; while it is empty, uploadFileReq
	 * starts a new publish request instead of announcing the file.
	 */
	private String bNonce;
	private String avatatPath;
	/**
	 * Set by uploadFileReq from the file length; transFileData, checkBulkReq and
	 * parserCheckBulkRes compare offsets against it.
	 */
	private int locBulkSize; // 本地总字节数
	/**
	 * Bulk size returned by the server in the upload-file response; a bulk's start offset is
	 * bulkSize times its id.
	 */
	private int bulkSize; // 服务器返回的单块总字节数
	/**
	 * Last bulk id passed to transFileData; checkBulkReq only logs it.
	 */
	private int bulkCount;
	/**
	 * Bulk id reported in checkBulkReq; parserCheckBulkRes sets it to the confirmed id plus one.
	 */
	private long mBulkCount;
	/**
	 * Bytes from the resume position to the end of the bulk, which are the bytes actually sent.
	 */
	private byte[] avatarBulkByte;
	/**
	 * The whole bulk from its first byte, hashed by checkBulkReq; it is emptied after each check
	 * so a later check cannot reuse it.
	 */
	private byte[] avatarUploadBulkByte;
	private UploadFileSocketConnection mSocketConnetion;
	private static SendSocialClassSignPhotoParse instance;
	/**
	 * Delay in milliseconds between runs of runnable.
	 */
	private int TIME = 1000;
	/**
	 * True from the first publishClassPhotoReq until NotifyTransComplete; RESEND_FILE only
	 * triggers a resend while it is set.
	 */
	private boolean uploading = false;// 是否正在上传签到图片的标志
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the first
	 * getInstance call must run on a thread that has one.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Reposts itself before printing, so once posted it keeps running every TIME ms
				// until it is removed from the handler.
				handler.postDelayed(this, TIME);
				System.out.println("do...");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};

	/**
	 * Subscribes to control-channel events (publish response, network error, resend) on
	 * EventCenter and to upload-channel responses on UploadFileEventCenter.
	 */
	private SendSocialClassSignPhotoParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PublishPhotoRes, this);
		EventCenter.addEventUpdateListener(Source.NET_ERROR, this);
		EventCenter.addEventUpdateListener(Source.RESEND_FILE, this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_UploadFileRes, this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyTransStatus, this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyTransComplete, this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_CheckBulkRes, this);
	}

	/**
	 * Creates the instance on the first call; later calls return it and ignore their context
	 * argument.
	 */
	public static SendSocialClassSignPhotoParse getInstance(Context context) {
		if (instance == null) {
			instance = new SendSocialClassSignPhotoParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case ProtoIncPB.CMD_PublishPhotoRes:
			Log.e(TAG, "PublishPhotoRes收到了");
			break;
		case Source.RESEND_FILE:
			Log.e(TAG, "------------------------------------------1走这里");
			if (uploading) {
				Log.e(TAG, "------------------------------------------2走这里");
				// Resends the publish request with the stored path, which only goes out if the
				// sign-photo flag is clear.
				publishClassPhotoReq(avatatPath, UploadFileResType.SOCIAL_CLASS_SIGN_PHOTO.value());
			}
			break;
		case Source.NET_ERROR:
			// Clearing the sign-photo flag here lets the next publishClassPhotoReq pass its guard;
			// the toast and the reset run on the UI thread.
			if (MyUserUtil.isUploadSignPhoto()) {
				HFApplication.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						T.showLong(HFApplication.getContext(), "头像上传失败,请重试");
						MyUserUtil.setUploadSignPhoto(false);
					}
				});
			}
			break;
		}
	}

	@Override
	public void uploadFileUpdate(Event event) {

		switch (event.getId()) {
		case Source.CONNECTION_UPLOAD_SERVER_SUCCESSFUL:
			// Only uploads while a path is pending; NotifyTransComplete empties the path, so a
			// reconnect after a finished upload sends nothing.
			if (!TextUtils.isEmpty(avatatPath)) {
				uploadFileReq();
			}
			break;
		}
	}


	/**
	 * 发送发布图片请求
	 *
	 */
	public synchronized void publishClassPhotoReq(String path, int resType) {
        // Set before the guard, so even a call that sends nothing marks an upload as in progress
        // for RESEND_FILE.
        uploading = true;
		if (!MyUserUtil.isCanExit()) {
			MyUserUtil.setCanExit(true);
		}

		int batch_id = 1;

		// The sign-photo flag lets one publish request through until NET_ERROR, an empty path in
		// uploadFileReq or NotifyTransComplete clears it; while it is set, the path argument is
		// dropped.
		if (!MyUserUtil.isUploadSignPhoto()) {
			MyUserUtil.setUploadSignPhoto(true);
			this.avatatPath = path;
			Log.e(TAG, avatatPath);
			mUploadFileParse = UploadFileParse.getInstance(HFApplication
					.getContext());
			HfProtocol.PublishPhotoReq.Builder publishClassPhotoReq = HfProtocol.PublishPhotoReq.newBuilder();

			// 资源类型
			publishClassPhotoReq.setResType(resType);

			// 用户的id
			publishClassPhotoReq.setUserId(MyUserUtil.getUserId());

			// 客户端批次,用于批资源标识;
			publishClassPhotoReq.setClientBatchId(batch_id);
			Packet publishClassPhotoReq_packet = new Packet(
					ProtoIncPB.CMD_PublishPhotoReq);
			publishClassPhotoReq_packet.setBody(publishClassPhotoReq.build()
					.toByteArray());
			EventCenter.dispatch(new PacketEvent(publishClassPhotoReq_packet));
		}
	}

	@SuppressLint("UseValueOf")
	public void parserPublishClassPhotoRes(Event event) {
		try {
			HfProtocol.PublishPhotoRes publishClassPhotoRes = HfProtocol.PublishPhotoRes
					.parseFrom(((PacketEvent) event).getPacket()
							.getBody());
			Log.e(TAG, publishClassPhotoRes.getResult() + "/.."
					+ publishClassPhotoRes.getClientBatchId() + "-----"
					+ publishClassPhotoRes.getBnonce() + "type---"
					+ publishClassPhotoRes.getUploadServer().getType()
					+ "addr---"
					+ publishClassPhotoRes.getUploadServer().getAddr()
					+ "maxConnection---"
					+ publishClassPhotoRes.getUploadServer().getMaxConnection());
			if (publishClassPhotoRes.getResult()) {

				int clientBatchId = publishClassPhotoRes.getClientBatchId();
				String bnonce = publishClassPhotoRes.getBnonce();

				PublishPhotoModel mPublishClassPhotoModel = new PublishPhotoModel();
				mPublishClassPhotoModel.setClientBatchId(clientBatchId);
				mPublishClassPhotoModel.setBnonce(bnonce);
				this.bNonce = bnonce;
				PublishPhotoModel.UploadServerInfo mUploadServerInfo = mPublishClassPhotoModel.new UploadServerInfo();
				mUploadServerInfo.setType(publishClassPhotoRes.getUploadServer()
						.getType());
				mUploadServerInfo.setAddr(publishClassPhotoRes.getUploadServer()
						.getAddr());
				mUploadServerInfo.setMaxConnection(publishClassPhotoRes
						.getUploadServer().getMaxConnection());
				mPublishClassPhotoModel.setUploadServer(mUploadServerInfo);
				// Splits the address at its last colon: "abc:9000" gives host "abc" and port 9000.
				// An address without a colon makes substring throw, which the catch below only
				// logs.
				String host = mUploadServerInfo.getAddr().substring(0,
						mUploadServerInfo.getAddr().lastIndexOf(":"));
				int port = Integer.parseInt(mUploadServerInfo.getAddr()
						.substring(
								(mUploadServerInfo.getAddr().lastIndexOf(":") + 1),
								mUploadServerInfo.getAddr().length()));
				MyUserUtil.setUploadFileHost(host);
				MyUserUtil.setUploadFilePort(port);
				mSocketConnetion = UploadFileSocketConnection.getInstance(host,
						port);
				Log.e(TAG, "host==" + host + "port==" + port);
				// When the socket is not connected, initSocket subscribes to the
				// connection-success event, and uploadFileUpdate sends uploadFileReq once that
				// arrives.
				if (!mSocketConnetion.isConnection()) {
					initSocket();
				} else {
					Log.e(TAG, "链接之前就存在了,直接发就行");
					uploadFileReq();
				}
			} else {
				// Retries with the response's resource type; like any call, it only sends if the
				// sign-photo flag is clear.
				publishClassPhotoReq(avatatPath, publishClassPhotoRes.getResType());
				T.showShort(HFApplication.getContext(),
						publishClassPhotoRes.getErrorInfo());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * UploadFileReq: 数据通道发送上传文件请求
	 *
	 *
	 */
	@SuppressLint("DefaultLocale")
	public synchronized void uploadFileReq() {
		// Without a path, the upload is abandoned: the flag is cleared and an error is shown on
		// the UI thread.
		if (TextUtils.isEmpty(avatatPath)) {
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (MyUserUtil.isUploadSignPhoto()) {
						MyUserUtil.setUploadSignPhoto(false);
					}
					T.showLong(HFApplication.getContext(), "签到图片上传失败,请重试");
				}
			});
		} else {
			if (TextUtils.isEmpty(bNonce)) {
				publishClassPhotoReq(avatatPath, UploadFileResType.SOCIAL_CLASS_SIGN_PHOTO.value());
			} else {
				HfProtocol.UploadFileReq.Builder uploadFileReq = HfProtocol.UploadFileReq
						.newBuilder();

				// 用户的id
				uploadFileReq.setUserId(MyUserUtil.getUserId());

				// 上传凭证
				uploadFileReq.setBnonce(bNonce);

				// 客户端标记
				uploadFileReq.setClientContext(1L);

				// 文件信息
				HfProtocol.UploadFileReq.FileInfo.Builder fileInfo = uploadFileReq.getFileBuilder();
				// The digest covers the whole file, read fully into memory, while the bulk checks
				// later cover single bulks.
				File file = new File(avatatPath);
				// 文件摘要
				fileInfo.setDigest(MD5.getMD5String(UploadFileUtil
						.readFile(avatatPath)));

				// 摘要算法,1:是MD5摘要
				fileInfo.setAlgorithm(1);

				// 文件长度
				locBulkSize = Integer.parseInt(String.valueOf(file.length()));

				// 文件格式,例如:jpg,bmp,png
				fileInfo.setFormat(file
						.getName()
						.substring(file.getName().lastIndexOf(".") + 1,
								file.getName().length()).toLowerCase());

				// 文件长度
				fileInfo.setLength(locBulkSize);
				uploadFileReq.setFile(fileInfo);

				Log.e(TAG, "UploadFileReq:---Format==="
						+ file.getName().substring(
						file.getName().lastIndexOf(".") + 1,
						file.getName().length())
						+ "----Length..." + file.length() + "b");

				UploadFilePacket packet = new UploadFilePacket(ProtoIncPB.CMD_UploadFileReq);
				packet.setBody(uploadFileReq.build().toByteArray());
				UploadFileEventCenter.dispatch(new UploadFilePacketEvent(packet));
			}
		}
	}

	/**
	 * 上传文件请求返回结果
	 *
	 */
	public void parserUploadFileRes(Event event) {
		try {
			HfProtocol.UploadFileRes uploadFileRes = HfProtocol.UploadFileRes
					.parseFrom(((UploadFilePacketEvent) event).getPacket()
							.getBody());

			Log.e(TAG, "UploadFileRes:----fnonce..." + uploadFileRes.getFnonce()
					+ "----bulkSize..." + uploadFileRes.getBulkSize()
					+ "----CurBulk..." + uploadFileRes.getStatus().getCurBulk()
					+ "----curBulkPos..."
					+ uploadFileRes.getStatus().getCurBulkPos()
					+ "----getResult..." + uploadFileRes.getResult());

			// Responses with any result other than 1 are ignored here, so no data is sent for
			// them.
			int result = uploadFileRes.getResult();
			if (result == 1) {
				String fnonce = uploadFileRes.getFnonce();
				bulkSize = uploadFileRes.getBulkSize();
				long clientContext = uploadFileRes.getClientContext();
				FileStatusModel fileStatusModel = new FileStatusModel();
				// 当前需要上传的Bulk编号
				fileStatusModel.setCurBulk(uploadFileRes.getStatus().getCurBulk());
				// 表示断点续传的位置信息
				fileStatusModel.setCurBulkPosition(uploadFileRes.getStatus()
						.getCurBulkPos());

				// Compares the server's position inside the current bulk with the file length. A
				// smaller position sends the rest of the bulk and then checks it; an equal one
				// only checks; a larger one announces the file again.
				if (fileStatusModel.getCurBulkPosition() < locBulkSize) {
					Log.e(TAG, "位移小于文件大小");
					try {
						mBulkCount = uploadFileRes.getStatus().getCurBulk();
						transFileData(fileStatusModel.getCurBulkPosition(), uploadFileRes
								.getStatus().getCurBulk(), fnonce, clientContext);
						checkBulkReq(fnonce, clientContext);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else if (fileStatusModel.getCurBulkPosition() == locBulkSize) {
					checkBulkReq(fnonce, clientContext);
				} else {
					uploadFileReq();
				}
			}

		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 传输文件数据方法
	 *
	 */
	public synchronized void transFileData(int bulkPosition, int bulkId,
                                           String fnonce, long clientContext) throws Exception {
		Log.e(TAG, "传输数据");
		// The position must lie within both the bulk and the file; otherwise nothing is read or
		// sent.
		if (bulkSize <= 0 || bulkId < 0 || bulkPosition < 0
				|| bulkPosition > bulkSize || bulkPosition > locBulkSize) {
			throw new IllegalArgumentException("invalid bulk: size=" + bulkSize
					+ " id=" + bulkId + " pos=" + bulkPosition);
		}
		bulkCount = bulkId;
		// Computed as long so that bulkSize times bulkId cannot overflow int.
		long bulkOffset = (long) bulkSize * bulkId;
		// Two readers on the same file. resumeIn starts at the resume position and feeds the
		// pieces that are sent. bulkIn starts at the bulk's first byte and fills
		// avatarUploadBulkByte, whose MD5 checkBulkReq sends for the whole bulk.
		InputStream bulkIn = new FileInputStream(avatatPath);
		InputStream resumeIn = new FileInputStream(avatatPath);
		// 实际读取待上传数据的流
		InputStream pieceIn;
		// The whole-bulk branch applies while a whole bulk is shorter than what remains of the
		// file from the bulk's start. Example: with bulkSize 100 and a
		// 250-byte file, bulk 1 at position 0 gives 100 < 150, so 100 bytes are read. Bulk 2 gives
		// 100 < 50, which is false, so it falls to the tail branch.
		if (bulkSize < (locBulkSize - bulkOffset)) {
			resumeIn.skip(bulkOffset + bulkPosition);
			bulkIn.skip(bulkOffset);
			avatarBulkByte = new byte[(bulkSize - bulkPosition)];
			avatarUploadBulkByte = new byte[bulkSize];
			resumeIn.read(avatarBulkByte);
			bulkIn.read(avatarUploadBulkByte);
			pieceIn = UploadFileUtil.byte2Input(avatarBulkByte);
		} else {
			// Last bulk beyond the first: both readers take everything left after their skip, so
			// the tail bulk is shorter than bulkSize.
			if (bulkId != 0) {
				resumeIn.skip(bulkOffset + bulkPosition);
				bulkIn.skip(bulkOffset);
				avatarBulkByte = new byte[resumeIn.available()];
				avatarUploadBulkByte = new byte[bulkIn.available()];
				resumeIn.read(avatarBulkByte);
				bulkIn.read(avatarUploadBulkByte);
				pieceIn = UploadFileUtil.byte2Input(avatarBulkByte);
			} else {
				// The file fits in bulk 0, so the file stream itself is sent and
				// avatarUploadBulkByte is left as it was; after an earlier checkBulkReq emptied
				// it, that check hashes the whole file.
				resumeIn.skip(bulkPosition);
				pieceIn = resumeIn;
			}
		}
		byte[] buffer = new byte[1024 * 5]; // 单片大小为5120
		int upLoadNumber = 0;
		Log.e(TAG, bulkPosition + "====bulkPosition--文件剩余长度==="
				+ (locBulkSize - (bulkSize * bulkId)) + "---文件位移===" + (bulkSize * bulkId));

		// Each read yields one piece of at most 5120 bytes. For a 12000-byte stream from position
		// 0, pieces of 5120, 5120 and 1760 bytes go out with offsets 0, 5120 and 10240.
		while ((upLoadNumber = pieceIn.read(buffer)) != -1) {
			Log.e(TAG, "本次可读取的长度为===" + upLoadNumber);

			HfProtocol.TransFileData.Builder tansFileData = HfProtocol.TransFileData.newBuilder();
			// 凭证,上传时传递的通行证
			tansFileData.setFnonce(fnonce);

			// bulk编号
			tansFileData.setBulkId(bulkId);

			// Bulk中的字节偏移量
			tansFileData.setBulkOffset(bulkPosition);

			// 上传的数据片的长度
			tansFileData.setPieceSize(upLoadNumber);

			// 数据片校验方式
			tansFileData.setPieceCrc(1);

			// 本次读满了一整片
			if (upLoadNumber == 5120) {

				// 上传的数据内容
				tansFileData.setData(ByteString.copyFrom(buffer));
				Log.e(TAG,
						"transFileData:----uploadLength..." + bulkPosition + "----" + "fileByte.length..."
								+ buffer.length + "下次可读取的长度为===" + pieceIn.available());
			} else {
				// A short final read leaves stale bytes past upLoadNumber in the buffer, so only
				// the prefix is copied.
				byte[] b2 = new byte[upLoadNumber];
				b2 = subBytes(buffer, 0, upLoadNumber);
				// 上传的数据内容
				tansFileData.setData(ByteString.copyFrom(b2));
				Log.e(TAG, "transFileData:----uploadLength..." + bulkPosition + "----"
						+ "fileByte.length..." + b2.length + "下次可读取的长度为===" + pieceIn.available());
			}

			// Advanced after the offset is set, so each piece carries its own starting offset
			// within the bulk.
			bulkPosition += upLoadNumber;

			UploadFilePacket packet = new UploadFilePacket(ProtoIncPB.CMD_TransFileData);
			packet.setBody(tansFileData.build().toByteArray());
			UploadFileEventCenter.dispatch(new UploadFilePacketEvent(packet));
		}
		resumeIn.close();
		bulkIn.close();
		pieceIn.close();

	}


	/**
	 * Reports the bulk mBulkCount with its size and MD5. If no bulk bytes are buffered, it falls
	 * back to the whole file and locBulkSize; the packet is still dispatched when reading fails.
	 */
	public void checkBulkReq(String fnonce, long clientContext) {
		HfProtocol.CheckBulkReq.Builder checkBulk = HfProtocol.CheckBulkReq
				.newBuilder();
		checkBulk.setFnonce(fnonce);
		checkBulk.setBulkId(mBulkCount);
		try {
			if (avatarUploadBulkByte != null
					&& avatarUploadBulkByte.length != 0) {
				// 某个Bulk的字节数
				checkBulk.setBulkSize(avatarUploadBulkByte.length);

				String MD5String = MD5.getMD5String(avatarUploadBulkByte);
				// bulk的数据内容摘要
				checkBulk.setMd5Result(MD5String);
				Log.e(TAG,
						"CheckBulkReq:----fnonce==" + fnonce + "-----BulkId=="
								+ bulkCount + "----bulkByte----BulkSize==="
								+ avatarUploadBulkByte.length);
			} else {
				byte[] MD5Byte = UploadFileUtil.readStream(new FileInputStream(
						avatatPath));
				// 某个Bulk的字节数
				checkBulk.setBulkSize(locBulkSize);

				String MD5String = MD5.getMD5String(MD5Byte);
				// bulk的数据内容摘要
				checkBulk.setMd5Result(MD5String);
				Log.e(TAG, "CheckBulkReq:----fnonce==" + fnonce + "-----BulkId=="
						+ bulkCount + "----locBulkSize----BulkSize===" + locBulkSize);
			}
			// Emptying both buffers makes the next check fall back to the whole file unless
			// transFileData fills them again.
			avatarBulkByte = new byte[0];
			avatarUploadBulkByte = new byte[0];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		UploadFilePacket packet = new UploadFilePacket(ProtoIncPB.CMD_CheckBulkReq);
		packet.setBody(checkBulk.build().toByteArray());
		UploadFileEventCenter.dispatch(new UploadFilePacketEvent(packet));
	}

	public void parserCheckBulkRes(Event event) {
		try {
			HfProtocol.CheckBulkRes checkBulkRes = HfProtocol.CheckBulkRes
					.parseFrom(((UploadFilePacketEvent) event).getPacket()
							.getBody());
			if (checkBulkRes.getResult()) {
				String fnonce = checkBulkRes.getFnonce();
				long bulkID = checkBulkRes.getBulkId();
				long clientContext = checkBulkRes.getClientContext();
				Log.e(TAG, "CheckBulkRes:-----fnonce" + fnonce + "-----bulkId==="
						+ bulkID);
				mBulkCount = bulkID;
				// The next bulk is the confirmed one plus one. With bulkSize 100 and a 250-byte
				// file, confirmations of bulks 0 and 1 send bulks 1 and 2 (100 and 200 are below
				// 250); after bulk 2, 300 is not, so sending stops and the server's completion
				// notice ends the upload.
				mBulkCount += 1;

				if (mBulkCount * bulkSize < locBulkSize) {
					// The long id is narrowed through its decimal text; an id beyond int range
					// makes parseInt throw, and the generic catch only logs it.
					transFileData(0, Integer.parseInt((String.valueOf(mBulkCount))),
							fnonce, clientContext);
					checkBulkReq(fnonce, clientContext);
				}
			} else {
				Log.e(TAG, "上传失败了,需要重新传此块");
				// A failed check resends bulk mBulkCount from its first byte, not the bulk id in
				// the response.
				transFileData(0, Integer.parseInt((String.valueOf(mBulkCount))),
						checkBulkRes.getFnonce(), checkBulkRes.getClientContext());
				checkBulkReq(checkBulkRes.getFnonce(), checkBulkRes.getClientContext());
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void NotifyTransStatus(Event event) {
		try {
			HfProtocol.NotifyTransStatus notifyTransStatus = HfProtocol.NotifyTransStatus
					.parseFrom(((UploadFilePacketEvent) event).getPacket()
							.getBody());
			Log.e(TAG, "NotifyTransStatus:----fnonce..."
					+ notifyTransStatus.getFnonce() + "----bulkId..."
					+ notifyTransStatus.getBulkId() + "----position..."
					+ notifyTransStatus.getPosition() + "----getClientContext..."
					+ notifyTransStatus.getClientContext());

		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}

	}

	public void NotifyTransComplete(Event event) {
		try {
			HfProtocol.NotifyTransComplete notifyTransComplete = HfProtocol.NotifyTransComplete
					.parseFrom(((UploadFilePacketEvent) event).getPacket()
							.getBody());
			// Completion notices for other resource types are ignored, so they leave this upload's
			// state untouched.
			if (notifyTransComplete.getResType() == UploadFileResType.SOCIAL_CLASS_SIGN_PHOTO.value()){
				Log.e(TAG,
						"NotifyTransComplete:----fnonce..."
								+ notifyTransComplete.getFnonce()
								+ "----serverBatchId..."
								+ notifyTransComplete.getServerBatchId()
								+ "----ResId..." + notifyTransComplete.getResId()
								+ "----ClientBatchId()..."
								+ notifyTransComplete.getClientBatchId());
				// Emptying the path and clearing both flags stops reconnect and resend events from
				// restarting the finished upload and lets a new publish request through.
				avatatPath = "";
				uploading = false;
				if (MyUserUtil.isUploadSignPhoto()) {
					MyUserUtil.setUploadSignPhoto(false);
				}

				Event ev = new Event(Source.UPLOAD_SOCIAL_CLASS_SIGN_PHOTO_COMPLETE);
				ev.setObject(notifyTransComplete.getResId());
				EventCenter.dispatch(ev);
			}

		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	private void initSocket() {
		// Subscribing to the connection-success event is what lets uploadFileUpdate send the
		// upload request once the socket is up.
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
				// Errors and closures report a network error and then start reconnecting; failed
				// reconnects also retry.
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
	 * Any exception from the reconnect attempt is only logged, so a caller sees no failure.
	 */
	private synchronized void reconnection() {
		try {
			mSocketConnetion.reconnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Copies count bytes from begin: src of length 5120 with begin 0 and count 1760 gives its
	 * first 1760 bytes. It throws ArrayIndexOutOfBoundsException if begin plus count exceeds
	 * src.length.
	 */
	public byte[] subBytes(byte[] src, int begin, int count) {
		byte[] bs = new byte[count];
		for (int i = begin; i < begin + count; i++)
			bs[i - begin] = src[i];
		return bs;
	}


	/**
	 * 根据当前的网络环境设置上传的包大小
	 */
	private int pieceSize() {
		int part;
		// Network type 3 gives 10, type 4 gives 15, and any other type gives 5.
		switch (NetWorkUtil.getNetWorkType(HFApplication.getContext())) {
		case 3:
			part = 10;
			break;
		case 4:
			part = 15;
			break;
		default:
			part = 5;
			break;
		}
		return part;
	}
}
