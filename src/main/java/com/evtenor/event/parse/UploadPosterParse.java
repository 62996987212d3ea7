/*
 * Uploads one poster image to an upload server in checked chunks and reports progress and
 * completion as events. publishClassPhotoReq sends a publish request on the main event channel.
 * parserPublishClassPhotoRes takes the bnonce and the upload server address from the reply, then
 * opens or reuses the upload socket. uploadFileReq then announces the file, and the server's
 * UploadFileRes gives the bulk size and resume point. transFileData streams one bulk in 5120-byte
 * pieces, checkBulkReq sends that bulk's MD5, and each CheckBulkRes moves to the next bulk or
 * repeats the current one. State passes between these steps in shared fields (path, bnonce, bulk
 * size, file size, current bulk, buffers), so each step needs the earlier responses to have set
 * them.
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

/**
 * Single listener for two event centers: EventCenter carries publish and network events, and
 * UploadFileEventCenter carries the upload-socket packets.
 */
@SuppressLint("UseSparseArrays")
public class UploadPosterParse implements EventUpdateListener,
		UploadFileEventUpdateListener ,SharedPrefConstant{

	/**
	 * Created on the first getInstance call and never cleared here.
	 */
	private static UploadPosterParse instance;

	private String TAG = getClass().getSimpleName();

	private UploadFileParse mUploadFileParse;

	/** 上传文件socket */
	private UploadFileSocketConnection mSocketConnetion;

	/** 上传文件路径 */
	private String avatatPath;

	/** 块编号 */
	private int bulkCount;

	/**
	 * 1000毫秒刷新一次
	 */
	private int TIME = 1000;
	/* 是否处于上传状态 */
	private boolean uploading = false;
	Handler handler = new Handler();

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

	/**
	 * Batch nonce from a successful PublishPhotoRes; while it is empty, uploadFileReq sends the
	 * publish request again instead of the upload request.
	 */
	private String bNonce;
	/** 分块大小(用于上传文件) */
	private int bulkSize;
	/** 本地文件大小 */
	private int locBulkSize;
	/** 当前块编号(用于上传文件) */
	private long mBulkCount;

	/** 分块存储所有数组(用于上传文件) */
	private byte[] avatarBulkByte, avatarUploadBulkByte;

	/**
	 * The listener for successful upload-socket connections is not added here; initSocket adds it.
	 */
	private UploadPosterParse(Context context) {
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PublishPhotoRes, this);
		EventCenter.addEventUpdateListener(Source.NET_ERROR, this);
		EventCenter.addEventUpdateListener(Source.RESEND_FILE, this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_UploadFileRes,
				this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyTransStatus,
				this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyTransComplete,
				this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_CheckBulkRes,
				this);
	}

	/**
	 * The context argument matters only on the first call; later calls return the existing
	 * instance unchanged.
	 */
	public static UploadPosterParse getInstance(Context context) {
		if (null == instance) {
			instance = new UploadPosterParse(context);
		}

		return instance;
	}

	@Override
	public void update(final Event event) {
		// Dispatches main-channel events; the publish response is only logged here.
		switch (event.getId()) {
		/** PublishPhotoRes */
		case ProtoIncPB.CMD_PublishPhotoRes:
			Log.e(TAG, "PublishPhotoRes收到了");
			break;
		case Source.RESEND_FILE:
			Log.e(TAG, "------------------------------------------1走这里");
			if (uploading) {
				Log.e(TAG, "------------------------------------------2走这里");
				// Goes through the normal publish path, so nothing is sent while the poster flag
				// is still set.
				publishClassPhotoReq(avatatPath, UploadFileResType.CAMPAIGN_PHOTO.value());
			}
			break;
		case Source.NET_ERROR:
			if (MyUserUtil.isUploadPoster()) {
				// Clears the poster flag on the UI thread, after the toast, so a later publish
				// request can pass the flag check.
				HFApplication.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						T.showLong(HFApplication.getContext(),"活动主题图片上传失败,请重试");
						MyUserUtil.setUploadPoster(false);
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void uploadFileUpdate(Event event) {
		// Upload-socket events; UploadFileRes and CheckBulkRes need no action here.
		switch (event.getId()) {
		case Source.CONNECTION_UPLOAD_SERVER_SUCCESSFUL:
			// An empty path means the last upload finished or was never started, so a connection
			// success alone does not start an upload.
			if (!TextUtils.isEmpty(avatatPath)) {
				uploadFileReq();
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
	 * 
	 * 功能：发表图片请求
	 * 
	 */
	public synchronized void publishClassPhotoReq(String _avatatPath, int resType) {
		// Marks the upload active and allows exit even when the flag check below sends nothing.
		uploading = true;
		if(!MyUserUtil.isCanExit()){
			MyUserUtil.setCanExit(true);
		}
		// The poster flag admits only one publish request at a time. It is cleared on completion,
		// on failure, on event 30 and when the path is empty.
		if (!MyUserUtil.isUploadPoster()) {
			MyUserUtil.setUploadPoster(true);
			this.avatatPath = _avatatPath;
			Log.e(TAG, _avatatPath);
			mUploadFileParse = UploadFileParse.getInstance(HFApplication
					.getContext());
			HfProtocol.PublishPhotoReq.Builder builder = HfProtocol.PublishPhotoReq.newBuilder();
			builder.setResType(resType);
			builder.setUserId(MyUserUtil.getUserId());
			// Batch id is always 1, so only one batch is ever in flight from this client.
			builder.setClientBatchId(1);

			Packet packet = new Packet(ProtoIncPB.CMD_PublishPhotoReq);
			packet.setBody(builder.build().toByteArray());
			EventCenter.dispatch(new PacketEvent(packet));
		}
	}

	/**
	 * 
	 * 功能：发表图片回应，获取上传服务器地址后开始上传
	 * 
	 */

	@SuppressLint("UseValueOf")
	public void parserPublishClassPhotoRes(Event event) {
		try {
			HfProtocol.PublishPhotoRes response = HfProtocol.PublishPhotoRes.parseFrom(((PacketEvent) event)
					.getPacket().getBody());
			Log.e(TAG, response.getResult() + "/.."
					+ response.getClientBatchId() + "-----"
					+ response.getBnonce() + "type---"
					+ response.getUploadServer().getType() + "addr---"
					+ response.getUploadServer().getAddr()
					+ "maxConnection---"
					+ response.getUploadServer().getMaxConnection());
			// On success the reply's upload server becomes the target; on failure the error text
			// is shown.
			if (response.getResult()) {

				PublishPhotoModel publishPhotoModel = new PublishPhotoModel();
				PublishPhotoModel.UploadServerInfo uploadServer;

				int clientBatchId = response.getClientBatchId();
				String bnonce = response.getBnonce();

				publishPhotoModel.setClientBatchId(clientBatchId);
				publishPhotoModel.setBnonce(bnonce);

				bNonce = bnonce;

				uploadServer = publishPhotoModel.new UploadServerInfo();
				uploadServer.setType(response.getUploadServer().getType());
				uploadServer.setAddr(response.getUploadServer().getAddr());
				uploadServer.setMaxConnection(response.getUploadServer()
						.getMaxConnection());
				publishPhotoModel.setUploadServer(uploadServer);

				String host = uploadServer.getAddr().substring(0,
						uploadServer.getAddr().lastIndexOf(":"));
				int port = Integer.parseInt(uploadServer.getAddr().substring(
						uploadServer.getAddr().lastIndexOf(":") + 1,
						uploadServer.getAddr().length()));
				MyUserUtil.setUploadFileHost(host);
				MyUserUtil.setUploadFilePort(port);
				mSocketConnetion = UploadFileSocketConnection.getInstance(host,
						port);
				Log.e(TAG, "host==" + host + "port==" + port);
				// On a new socket the upload starts later, from the
				// CONNECTION_UPLOAD_SERVER_SUCCESSFUL event; on a live socket it starts now.
				if (!mSocketConnetion.isConnection()) {
					initSocket();
				} else {
					Log.e(TAG, "链接之前就存在了,直接发就行");
					uploadFileReq();
				}
			} else {
				// Called before the poster flag is cleared, so if the flag is still set it sends
				// nothing and only marks the upload active again.
				publishClassPhotoReq(avatatPath, response.getResType());
				MyUserUtil.setUploadPoster(false);
				T.showShort(HFApplication.getContext(), response.getErrorInfo());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("DefaultLocale")
	public synchronized void uploadFileReq() {
		// Three cases: no path ends the attempt with an error toast, no bnonce goes back to
		// publishing, and otherwise the file is announced to the upload server.
		if (TextUtils.isEmpty(avatatPath)) {
			HFApplication.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (MyUserUtil.isUploadPoster()) {
						MyUserUtil.setUploadPoster(false);
					}
					T.showLong(HFApplication.getContext(),"活动主题图片上传失败,请重试");
				}
			});
			return;
		} else if (TextUtils.isEmpty(bNonce)) {
			publishClassPhotoReq(avatatPath, UploadFileResType.HEAD_PORTRAIT.value());
		} else {
			// The request carries the MD5 of the whole file, its byte length and its extension.
			// The length goes through String and parseInt, so a file over Integer.MAX_VALUE bytes
			// throws NumberFormatException here.
			HfProtocol.UploadFileReq.Builder builder = HfProtocol.UploadFileReq.newBuilder();

			/** 用户ID */
			builder.setUserId(MyUserUtil.getUserId());
			/** 服务器返回的bnonce */
			builder.setBnonce(bNonce);
			/** 客户端分片 */
			builder.setClientContext(1);

			/** 文件信息 */
			HfProtocol.UploadFileReq.FileInfo.Builder fileBuilder = builder
					.getFileBuilder();
			// The format is the lowercased text after the last dot, so "poster.JPG" gives "jpg"; a
			// name without a dot yields the whole name.
			File file = new File(avatatPath);

			/** 文件local摘要 */
			fileBuilder.setDigest(MD5.getMD5String(UploadFileUtil
					.readFile(avatatPath)));
			/** 文件摘要算法 */
			fileBuilder.setAlgorithm(1);
			/**
			 * 文件本地大小
			 */
			locBulkSize = Integer.parseInt(String.valueOf(file.length()));
			/** 文件格式 */
			fileBuilder
					.setFormat(file
							.getName()
							.substring(file.getName().lastIndexOf(".") + 1,
									file.getName().length()).toLowerCase());
			/** 文件大小byte */
			fileBuilder.setLength(locBulkSize);
			
			builder.setFile(fileBuilder);
			
			Log.e(TAG,
					"UploadFileReq:---Format==="
							+ file.getName().substring(
									file.getName().lastIndexOf(".") + 1,
									file.getName().length()) + "----Length..."
							+ file.length()
							+ "b");
			/** 执行启动封装数据包分发给注册者 */
			UploadFilePacket packet = new UploadFilePacket(
					ProtoIncPB.CMD_UploadFileReq);
			packet.setBody(builder.build().toByteArray());
			UploadFileEventCenter.dispatch(new UploadFilePacketEvent(packet));
		}

	}

	public void parserUploadFileRes(Event event) {
		try {
			HfProtocol.UploadFileRes response = HfProtocol.UploadFileRes
					.parseFrom(((UploadFilePacketEvent) event).getPacket()
							.getBody());

			Log.e(TAG,
					"UploadFileRes:----fnonce..."
							+ response.getFnonce()
							+ "----bulkSize..."
							+ response.getBulkSize()
							+ "----CurBulk..."
							+ response.getStatus().getCurBulk()
							+ "----curBulkPos..."
							+ response.getStatus().getCurBulkPos()
							+ "----getResult..."
							+ response.getResult());

			// A result of 1 means the server accepted the file; the status gives the bulk and byte
			// position to resume from.
			if (response.getResult() == 1) {
				String fnonce = response.getFnonce();
				bulkSize = response.getBulkSize();
				long contenxt = response.getClientContext();
				FileStatusModel status = new FileStatusModel();
				status.setCurBulk(response.getStatus().getCurBulk());
				status.setCurBulkPosition(response.getStatus().getCurBulkPos());

				// Position below the file size means data remains, so that bulk is sent from that
				// position and then checked.
				if (status.getCurBulkPosition() < locBulkSize) {
					Log.e(TAG, "位移小于文件大小");
					try {
						// Set before sending so checkBulkReq reports the same bulk id.
						mBulkCount = response.getStatus().getCurBulk();

						transFileData(status.getCurBulkPosition(), response
								.getStatus().getCurBulk(), fnonce, contenxt);
						checkBulkReq(fnonce, contenxt);

					} catch (Exception e) {
						e.printStackTrace();
						uploadFailed();
					}
				} else if (status.getCurBulkPosition() == locBulkSize) {
					// Position equal to the file size means everything is sent, so only the check
					// is sent.
					checkBulkReq(fnonce, contenxt);
				} else {
					// A position past the file size restarts with a fresh upload request.
					uploadFileReq();
				}
			} else {
				response.getResult();
				uploadFailed();
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A bulk is bulkSize bytes starting at bulkSize*bulkCount, and uploadLength is the offset
	 * inside it to resume from.
	 */
	public synchronized void transFileData(int uploadLength, int bulkCount,
			String fnonce, long contenxt) throws Exception {
		Log.e(TAG, "传输数据");
		this.bulkCount = bulkCount;

		/** 读文件byte */

		String path = avatatPath;
		// Two streams: in reads from the resume point for sending, and mIn reads the whole bulk so
		// checkBulkReq can hash it.
		InputStream in = new FileInputStream(path);

		InputStream mIn = new FileInputStream(path);

		/** 本次实际分片读取的流 */
		InputStream pieceIn;

		/**
		 * FileInputStream本次可读取到的分片长度
		 */
		if (bulkSize < (locBulkSize - (bulkSize * bulkCount))) {
			/**
			 * 使FileInputStream跳过MByte字节，停在指定的位置开始读
			 */
			in.skip((bulkSize * bulkCount) + uploadLength);
			/**
			 * 使UPloadFileInputStream跳过MByte字节, 停在指定的位置开始读
			 */
			mIn.skip(bulkSize * bulkCount);

			// More than one full bulk remains after this bulk's start. Example: bulkSize 65536,
			// file 200000, bulkCount 1, uploadLength 1000; in skips 66536 and reads 64536 bytes,
			// mIn skips 65536 and reads 65536.
			avatarBulkByte = new byte[bulkSize - uploadLength];
			avatarUploadBulkByte = new byte[bulkSize];

			/**
			 * FileInputStream实际可读
			 */
			in.read(avatarBulkByte);

			mIn.read(avatarUploadBulkByte);
			pieceIn = UploadFileUtil.byte2Input(avatarBulkByte);

		} else if (bulkCount != 0) {
			/**
			 * 使FileInputStream跳过MByte字节，停在指定的位置开始读
			 */
			in.skip(bulkSize * bulkCount + uploadLength);

			/**
			 * 使UPloadFileInputStream跳过MByte字节,停在指定的位置开始读
			 */
			mIn.skip(bulkSize * bulkCount);

			// Last bulk: both buffers take whatever is left. Example: bulkCount 3 of the file
			// above leaves 3392 bytes; with uploadLength 1000, in reads 2392 bytes and mIn reads
			// 3392.
			avatarBulkByte = new byte[in.available()];
			avatarUploadBulkByte = new byte[mIn.available()];

			/**
			 * FileInputStream本次可读取到的分片长度
			 */
			in.read(avatarBulkByte);
			mIn.read(avatarUploadBulkByte);
			pieceIn = UploadFileUtil.byte2Input(avatarBulkByte);

		} else {
			/**
			 * 使FileInputStream跳过MByte字节，停在指定的位置开始读
			 */
			in.skip(uploadLength);
			// The whole file fits in bulk 0, so it streams straight from the file and the buffers
			// stay as checkBulkReq left them, normally empty, which makes that check hash the
			// whole file.
			pieceIn = in;
		}

		// Piece buffer reused on every read; each read of up to 5120 bytes becomes one
		// TransFileData packet.
		byte[] fileByte = new byte[5120];
		/** 本次读取到的长度 */
		int l = 0;
		Log.e(TAG, uploadLength + "====bulkPosition--" + "文件剩余长度==="
				+ (locBulkSize - (bulkSize * bulkCount)) + "---文件位移==="
				+ bulkSize * bulkCount);
		while ((l = pieceIn.read(fileByte)) != -1) {

			Log.e(TAG, "本次可读取的长度为===" + l);
			HfProtocol.TransFileData.Builder builder = HfProtocol.TransFileData.newBuilder();

			/** 文件传输通道唯一标识(服务器返回) */
			builder.setFnonce(fnonce);
			/** 块编号 */
			builder.setBulkId(bulkCount);
			/**
			 * 块数据在文件中的偏移
			 */
			builder.setBulkOffset(uploadLength);

			// Piece size is the count actually read, which is below 5120 only for the final piece.
			builder.setPieceSize(l);
			/**
			 * 块校验方式 0:不校验1:MD5
			 */
			builder.setPieceCrc(1);

			if (l == 5120) {
				builder.setData(ByteString.copyFrom(fileByte));
				Log.e(TAG, "transFileData:----uploadLength..." + uploadLength
						+ "----fileByte.length..." + fileByte.length
						+ "下次可读取的长度为===" + pieceIn.available());
			} else {
				// A short read copies just the first l bytes so the packet holds no stale data
				// from the previous piece.
				byte[] newByte = new byte[l];
				newByte = subBytes(fileByte, 0, l);
				builder.setData(ByteString.copyFrom(newByte));
				Log.e(TAG, "transFileData:----uploadLength..." + uploadLength
						+ "----fileByte.length..." + newByte.length
						+ "下次可读取的长度为===" + pieceIn.available());
			}
			// Advanced only after the offset is set, so each packet carries its own starting
			// offset: 0, 5120, 10240 and so on.
			uploadLength += l;
			UploadFilePacket packet = new UploadFilePacket(
					ProtoIncPB.CMD_TransFileData);
			packet.setBody(builder.build().toByteArray());
			UploadFileEventCenter.dispatch(new UploadFilePacketEvent(packet));
		}

		in.close();
		mIn.close();
		pieceIn.close();
	}

	/**
	 * 功能：校验块请求， 发送块校验请求，告知服务器本快数据传输完成
	 * 
	 * 参数说明：
	 * 
	 * @param fnonce
	 *            --文件传输通道唯一标识
	 * @param contenxtId
	 *            --客户端上下文
	 */
	public void checkBulkReq(String fnonce, long contenxtId) {
		// The bulk id comes from mBulkCount, which the callers set before sending.
		HfProtocol.CheckBulkReq.Builder builder = HfProtocol.CheckBulkReq.newBuilder();
		/** （传输的数据）文件传输通道唯一标识(服务器返回) */
		builder.setFnonce(fnonce);
		/** 块编号 */
		builder.setBulkId(mBulkCount);
		try {
			// A non-empty buffer holds the whole bulk as read by transFileData, so its length and
			// MD5 are reported.
			if ((null != avatarUploadBulkByte)
					&& (avatarUploadBulkByte.length != 0)) {

				/**
				 * 块大小
				 */
				builder.setBulkSize(avatarUploadBulkByte.length);
				/**
				 * 块MD5编码
				 */
				builder.setMd5Result(MD5.getMD5String(avatarUploadBulkByte));

				Log.e(TAG, "CheckBulkReq:----fnonce==" + fnonce
						+ "-----BulkId==" + bulkCount
						+ "----bulkByte----BulkSize==="
						+ avatarUploadBulkByte.length);

			} else {
				// Without a bulk buffer the whole file is treated as one bulk, reporting the file
				// size and the MD5 of the whole file.
				FileInputStream in = new FileInputStream(avatatPath);
				byte[] body = UploadFileUtil.readStream(in);
				/**
				 * 块大小
				 */
				builder.setBulkSize(locBulkSize);
				/**
				 * 块MD5编码
				 */
				builder.setMd5Result(MD5.getMD5String(body));

				Log.e(TAG, "CheckBulkReq:----fnonce==" + fnonce
						+ "-----BulkId==" + bulkCount
						+ "----locBulkSize----BulkSize===" + locBulkSize);
			}
			// Emptied so a later check without a new transfer falls back to the whole file.
			avatarBulkByte = new byte[0];
			avatarUploadBulkByte = new byte[0];

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Sent even after an exception, with only the fields set before it was thrown.
		UploadFilePacket packet = new UploadFilePacket(
				ProtoIncPB.CMD_CheckBulkReq);
		packet.setBody(builder.build().toByteArray());
		UploadFileEventCenter.dispatch(new UploadFilePacketEvent(packet));
	}

	/***
	 * 服务器响应校验结果
	 * 
	 * @param event
	 */
	public void parserCheckBulkRes(Event event) {
		try {
			HfProtocol.CheckBulkRes response = HfProtocol.CheckBulkRes.parseFrom(((UploadFilePacketEvent) event).getPacket().getBody());
			if (response.getResult()) {
				Log.e(TAG, "CheckBulkRes:-----fnonce" + response.getFnonce()
						+ "-----bulkId===" + response.getBulkId());
				// The next bulk is the acknowledged id plus one, sent from offset 0 and then
				// checked while it lies within the file.
				mBulkCount = response.getBulkId() + 1L;
				// Example with bulkSize 65536 and a 200000-byte file: an ack for bulk 2 gives
				// 196608, which is below the file size, so bulk 3 is sent; an ack for bulk 3 gives
				// 262144, so nothing further is sent.
				if (mBulkCount * bulkSize < locBulkSize) {
					// The long bulk number goes through String and parseInt; a value above the int
					// range throws, and the catch below logs it.
					transFileData(0, Integer.parseInt(String.valueOf(mBulkCount)),
							response.getFnonce(), response.getClientContext());
					checkBulkReq(response.getFnonce(), response.getClientContext());
				}

			} else {
				// A rejected bulk is resent from offset 0 under the current mBulkCount. A check
				// request follows.
				Log.e(TAG, "上传失败了,需要重新传此块");
				transFileData(0, Integer.parseInt(String.valueOf(mBulkCount)),
						response.getFnonce(), response.getClientContext());
				checkBulkReq(response.getFnonce(), response.getClientContext());
			}

		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能：传输状态通知，告知客户端当前的传输状态 参数说明：
	 * 
	 * @param event
	 */
	public void NotifyTransStatus(Event event) {
		try {
			HfProtocol.NotifyTransStatus response = HfProtocol.NotifyTransStatus.parseFrom(((UploadFilePacketEvent) event)
					.getPacket().getBody());
			Log.e(TAG, "NotifyTransStatus:----fnonce..." + response.getFnonce()
					+ "----bulkId..." + response.getBulkId() + "----position..."
					+ response.getPosition() + "----getClientContext..."
					+ response.getClientContext());

			Event progressEvent = new Event(Source.UPLOAD_CAMPAIGN_PHOTO_PROGRESS);
			UploadInfoModel uploadinfo = new UploadInfoModel();
			// Double.toString can give forms such as 1.0E7, which BigDecimal parses as the same
			// value.
			BigDecimal fileSize = new BigDecimal(Double.toString(locBulkSize));
			// Percent sent is (bulkId*bulkSize + position)*100/fileSize, rounded half up to 2
			// places. Example: bulk 1, bulkSize 65536, position 34464, file 200000 gives 50.00.
			BigDecimal mProgress = new BigDecimal(Double.toString(((response
					.getBulkId() * bulkSize) + response.getPosition()) * 100L));
			Log.e(TAG, "mProgress=========" + mProgress + "fileLength==="
					+ locBulkSize);

			uploadinfo.setClientContext(response.getClientContext());
			// A zero file size leaves the progress unset rather than dividing by zero.
			if (fileSize.compareTo(BigDecimal.ZERO) != 0) {
				uploadinfo.setUploadProgress(mProgress.divide(fileSize, 2,
						BigDecimal.ROUND_HALF_UP).doubleValue());
			}
			progressEvent.setObject(uploadinfo);
			EventCenter.dispatch(progressEvent);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能：传输完成通知
	 * 
	 * @param event
	 */
	public void NotifyTransComplete(Event event) {
		try {
			HfProtocol.NotifyTransComplete response = HfProtocol.NotifyTransComplete.parseFrom(((UploadFilePacketEvent) event)
					.getPacket().getBody());
			// Only campaign-photo completions are handled; completions of other resource types are
			// ignored.
			if (response.getResType() == UploadFileResType.CAMPAIGN_PHOTO.value()) {
				Log.e(TAG,
						"NotifyTransComplete:----fnonce..."
								+ response.getFnonce() + "----serverBatchId..."
								+ response.getServerBatchId() + "----ResId..."
								+ response.getResId() + "----ClientBatchId()..."
								+ response.getClientBatchId());
				// Clearing the path and flags ends the cycle, so later connection events do not
				// restart the upload and a new publish can pass the flag check.
				avatatPath = "";
				uploading = false;
				if (MyUserUtil.isUploadPoster()) {
					MyUserUtil.setUploadPoster(false);
				}
				Event event2 = new Event(Source.UPLOAD_CAMPAIGN_PHOTO_COMPLETE);
				event2.setObject(response.getResId());
				EventCenter.dispatch(event2);
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 功能：初始化socket
	 */
	private void initSocket() {
		/**
		 * 注册事件
		 */
		UploadFileEventCenter.addEventUpdateListener(Source.RECONNECT_UPLOAD_SOCKET,
				this);
		UploadFileEventCenter.addEventUpdateListener(Source.CONNECTION_UPLOAD_SERVER_SUCCESSFUL,
				this);
		// Failed reconnects retry at once. Closes first call HfEvent.upLoadNetErrorNotify and then
		// reconnect.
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
		// Makes the first connection attempt; the upload starts when the connection-success event
		// arrives.
		reconnection();
	}

	/**
	 * 
	 * 功能：断线重连
	 */
	private synchronized void reconnection() {
		try {
			// Connection errors are only logged; later attempts come from the listener callbacks.
			mSocketConnetion.reconnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies count bytes starting at begin into a new array; begin 0, count 100 gives the first
	 * 100 bytes. Indexes past the end of src throw ArrayIndexOutOfBoundsException.
	 */
	public byte[] subBytes(byte[] src, int begin, int count) {
		byte[] bs = new byte[count];
		for (int i = begin; i < begin + count; i++)
			bs[i - begin] = src[i];
		return bs;
	}

	private void uploadFailed() {
		// Cleared immediately, while the poster flag and the toast are handled later on the UI
		// thread.
		uploading = false;
		HFApplication.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MyUserUtil.setUploadPoster(false);
				T.showLong(HFApplication.getContext(),"活动主题图片上传失败,请重试");
			}
		});
	}
	
	private int pieceSize(){
		int piceSize = 0;
		switch (NetWorkUtil.getNetWorkType(HFApplication.getContext())) {
		case 3:
			piceSize = 10;
			break;
		case 4:
			piceSize = 15;
			break;
		default:
			piceSize = 5;
			break;
		}
		return piceSize;
	}

}
