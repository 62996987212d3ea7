/*
 * Runs a class-photo upload from a singleton. publishClassPhotoReq sends a publish request for one
 * photo of a local batch. The publish response gives a nonce and an upload server address, and a
 * socket to that server is opened if none is connected. uploadFileReq then sends the file's MD5,
 * format and length. The upload-file response gives a bulk size and a resume point, after which
 * transFileData streams the current bulk and checkBulkReq sends that bulk's MD5; each passed check
 * moves on to the next bulk. Completion notices update the database and, in multi mode, start the
 * next pending photo, with uploadPhotoMap, sentList and publishPhotoModelList as the state shared
 * along this path.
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
import com.evtenor.dao.model.ClassBatchModel;
import com.evtenor.dao.model.ClassPhotoModel;
import com.evtenor.dao.model.PhotoState;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.HfEvent;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.event.UploadFileEventCenter;
import com.evtenor.event.UploadFileEventUpdateListener;
import com.evtenor.model.FileStatusModel;
import com.evtenor.model.PublishPhotoModel;
import com.evtenor.model.UploadInfoModel;
import com.evtenor.socket.ConnectionListener;
import com.evtenor.socket.Packet;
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

@SuppressLint("UseSparseArrays")
public class PublishPtoParse implements EventUpdateListener,UploadFileEventUpdateListener {

	/**
	 * Created lazily by getInstance without locking, so the Context of the first call is the one
	 * whose DAOs are kept.
	 */
	private static	PublishPtoParse instance;	
	private UploadFileSocketConnection mSocketConnetion;
	private ClassPhotoDao  mPtoDao;
	private ClassBatchDao mClassBatchDao;
	private UploadFileParse mUploadFileParse;
	private int resType;
	private int clientBatchId;
	private String desc;//班级相册描述
	/**
	 * Bulk index most recently passed to transFileData; checkBulkReq reads it only for its log
	 * text.
	 */
	private int bulkCount;//当前块号
	/**
	 * Server bulk size from the latest UploadFileRes, shared by every photo; transFileData and the
	 * progress calculation in NotifyTransStatus both read this single value.
	 */
	private int bulkSize;//分块大小
	private String TAG=this.getClass().getSimpleName();
	private List<String> upLoadPhotos = new ArrayList<String>();
	private List<String> fileList = new ArrayList<String>();
	/**
	 * Delay in milliseconds between runs of runnable.
	 */
	private int TIME = 1000;    //每一秒钟检测一次
	/**
	 * Mode of the latest publishClassPhotoReq call; NotifyTransComplete passes this value on when
	 * it chains the next photo.
	 */
	private boolean isMulti;//是多次发送还是单次发送
	private List<Long> uploadBatchIdList = new ArrayList<Long>();
	/**
	 * Ids of photos whose UploadFileReq has gone out. uploadFileReq skips them, a failed
	 * UploadFileRes removes one, and a successful reconnect clears the list so every photo is
	 * requested again.
	 */
	private List<Long> sentList = new ArrayList<Long>();
	/**
	 * One entry per successful PublishPhotoRes, holding client batch id, nonce and upload server;
	 * the entries are replayed through uploadFileReq after each successful connection.
	 */
	private List<PublishPhotoModel> publishPhotoModelList = new ArrayList<PublishPhotoModel>();
	/**
	 * Photo picked by the latest publishClassPhotoReq, replaced on every call.
	 */
	private ClassPhotoModel uploadPtoModel = new ClassPhotoModel();
	private int curBulkPos;
	private static int reUpLoadCounts;
	private static String mStrDescribe = "";
	private int uploadPosition;
	private int uploadBulkSize;
	private int uploadBulkId;
	private long uploadTime;
	private long completeTime;
	private int secondsBeforeuploadPosition;
	private int secondsBeforeBulkId;
	/**
	 * In-flight photos keyed by local photo id. That id is sent as clientContext and echoed by the
	 * server, so each response handler finds its photo here. A model's bulkSize holds the whole
	 * file length, and its two bulk buffers carry data from transFileData to checkBulkReq. Entries
	 * are removed only in NotifyTransComplete.
	 */
	private Map<Long, ClassPhotoModel> uploadPhotoMap=new HashMap<Long,ClassPhotoModel>();
	/**
	 * Built with no Looper argument, so it posts to the Looper of the thread that constructs the
	 * singleton.
	 */
	Handler handler = new Handler();
	/**
	 * Once posted, reschedules itself every TIME milliseconds on the same handler, so it keeps
	 * repeating until it is removed from the handler.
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
	public ClassPhotoDao getPtoDao() {
		return mPtoDao;
	}
	public ClassBatchDao getClassBatchDao() {
		return mClassBatchDao;
	}
	/**
	 * Runs once per process through getInstance, so each command id gets this listener registered
	 * only once here.
	 */
	private PublishPtoParse(Context context) {
		mPtoDao=DaoFactory.getBatchPhotoDao(context);
		mClassBatchDao=DaoFactory.getClassBatchDao(context);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PublishPhotoRes,this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_UploadFileRes,this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyTransStatus,this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyTransComplete,this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_CheckBulkRes,this);
	}

	public static PublishPtoParse getInstance(Context context) {
		if (instance == null) {
			instance = new PublishPtoParse(context);
		}
		return instance;
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case Source.RECONNECT_UPLOAD_SOCKET:
			reconnection();
			break;
		case ProtoIncPB.CMD_PublishPhotoRes:
			Log.e(TAG, "PublishPhotoRes收到了");
			break;
		default:
			break;
		}
	}

	
	@Override
	public void uploadFileUpdate(Event event) {
		switch (event.getId()) {
	
		case Source.CONNECTION_UPLOAD_SERVER_SUCCESSFUL://手动重连服务器,则发送 uploadFileReq 到服务器
		// Nothing is in flight or nothing has been published yet, so there is nothing to resend.
		if (uploadPhotoMap.size()==0||publishPhotoModelList.size()==0) {
				return;
			}
			// Cleared first so that uploadFileReq does not skip photos whose requests went out on
			// the previous connection.
			sentList.clear();
			for (PublishPhotoModel publishPhotoModel : publishPhotoModelList) {
				uploadFileReq(publishPhotoModel);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发布相册请求
	 * @param isMulti 是否多次发送
	 * @param position 单次发送时照片在批次中的位置
	 * @param resType 资源类型
	 * @param localBatchId 本地批次id
	 * @param isResend 是否重发失败的照片
	 */
	public void publishClassPhotoReq(boolean isMulti,int position,int resType,long localBatchId,boolean  isResend) {
		// Stored for NotifyTransComplete, which reuses it when it chains the next photo of the
		// batch.
		this.isMulti=isMulti;
		mUploadFileParse = UploadFileParse.getInstance(HFApplication.getContext());
		// An empty photo list or an out-of-range position makes get throw
		// IndexOutOfBoundsException, which is caught silently, so nothing is sent. This is also
		// how a multi-photo chain stops once no pending photo is left.
		try {
			HfProtocol.PublishPhotoReq.Builder builder = HfProtocol.PublishPhotoReq.newBuilder();
			//多次发送
			if (isMulti) {
				Log.e(TAG, "当前批次未成功上传的照片数量"+mPtoDao.get2BeSendPhotoList(localBatchId).size());
				// A resend takes the first failed photo of the batch, while a normal multi send
				// takes the first photo still waiting to be sent.
				if (isResend) {
					uploadPtoModel = mPtoDao.getSendFailPhotoList(localBatchId).get(0);
				}else{
					uploadPtoModel = mPtoDao.get2BeSendPhotoList(localBatchId).get(0);
				}
			} else {//单次只发送一张照片
				// Single mode indexes the full photo list of the batch, so position must be
				// smaller than its size.
				uploadPtoModel= mPtoDao.getPhotoList(localBatchId).get(position); 
			}
			uploadPtoModel.setMulti(isMulti);
			uploadPtoModel.setFail(isResend);
			// An existing entry for the same id is kept, so an upload already in flight keeps its
			// stored file length and buffers.
			if (!uploadPhotoMap.containsKey(uploadPtoModel.getId())) {
				uploadPhotoMap.put(uploadPtoModel.getId(),uploadPtoModel );
			}
			// The native batch id, a long, is narrowed through parseInt, which throws
			// NumberFormatException above the int range.
			builder.setClientBatchId(Integer.parseInt(String.valueOf(uploadPtoModel.getNativeClassBatchId()))); 
			builder.setClassId(MyUserUtil.getClassId());
			//发布照片时,设置多张照片传到相同相册
			if (uploadPtoModel.getBatchId()!=0) {
				builder.setServerBatchId(uploadPtoModel.getBatchId());
			}
			builder.setDesc(mClassBatchDao.getBatchById(localBatchId).getDescription()); 
			Log.e(TAG, "publishClassPhotoReq:..."+MyUserUtil.getUserId()+"-----"+MyUserUtil.getClassId()+"-----"+mClassBatchDao.getBatchById(localBatchId).getDescription()+"---batchID==="+uploadPtoModel.getBatchId());
			// Keeps the upload socket reconnecting on a plain close until NotifyTransComplete
			// clears the flag.
			MyUserUtil.setNeedReconnection(true);
			builder.setResType(resType); 
			builder.setUserId(MyUserUtil.getUserId());
			Packet packet = new Packet(ProtoIncPB.CMD_PublishPhotoReq);
			packet.setBody(builder.build().toByteArray());
			EventCenter.dispatch(new PacketEvent(packet));
		} catch (IndexOutOfBoundsException e) {
		}
	}

	/**
	 * Called with the PublishPhotoRes packet. Any failure, including a parse error or a malformed
	 * address, ends in the catch block and only prints a stack trace.
	 */
	public void parserPublishClassPhotoRes(Event event){
		HfProtocol.PublishPhotoRes res;
		try {
			res = HfProtocol.PublishPhotoRes.parseFrom(((PacketEvent)event).getPacket().getBody());
			Log.e(TAG,res.getResult()+"/.."+res.getClientBatchId()+"-----"+res.getBnonce()+"type---"+res.getUploadServer().getType()+"addr---"+res.getUploadServer().getAddr()+"maxConnection---"+res.getUploadServer().getMaxConnection());
			int clientBatchId=res.getClientBatchId();
			String bnonce=res.getBnonce();
			PublishPhotoModel publishPhotoModel=new PublishPhotoModel();
			publishPhotoModel.setClientBatchId(clientBatchId);
			publishPhotoModel.setBnonce(bnonce);
			if (res.getResult()) {
				PublishPhotoModel.UploadServerInfo uploadServerInfo=publishPhotoModel.new UploadServerInfo();
				uploadServerInfo.setType(res.getUploadServer().getType());
				uploadServerInfo.setAddr(res.getUploadServer().getAddr());
				uploadServerInfo.setMaxConnection(res.getUploadServer().getMaxConnection());
				publishPhotoModel.setUploadServer(uploadServerInfo);
				// Duplicates are filtered by PublishPhotoModel's equals, so repeated responses for
				// one batch may or may not add entries.
				if (!publishPhotoModelList.contains(publishPhotoModel)) {
					publishPhotoModelList.add(publishPhotoModel);
				}
				//保存Bnonce
				mPtoDao.updatePhotoBnonce(clientBatchId, bnonce);
				String addr=uploadServerInfo.getAddr();
				// Splits at the last colon, so for name:8080 the host is name and the port is
				// 8080. With no colon, substring(0, -1) throws and the response is dropped.
				String host=addr.substring(0, addr.lastIndexOf(":"));
				int port=Integer.parseInt(addr.substring(addr.lastIndexOf(":")+1,addr.length()));
				MyUserUtil.setUploadFileHost(host);
				MyUserUtil.setUploadFilePort(port);
				//根据地址获取上传文件的socket连接实例
				mSocketConnetion=UploadFileSocketConnection.getInstance(host, port);
				Log.e(TAG, "host=="+host+"port=="+port);
				// With no live connection, initSocket connects first and the upload starts from
				// uploadFileUpdate once connected; otherwise the file request goes out at once.
				if (!mSocketConnetion.isConnection()) {
					initSocket();
				}else{
					Log.e(TAG, "链接之前就存在了,直接发就行");
					uploadFileReq(publishPhotoModel);
				}
			}else{
				// On a refused publish, the server's error text is shown and no upload starts.
				T.showShort(HFApplication.getContext(), res.getErrorInfo());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传文件请求
	 * @param publishPhotoModel
	 */
	@SuppressLint("DefaultLocale")
	public void uploadFileReq(PublishPhotoModel publishPhotoModel){
		// Stops when the batch has no photo left to send; the batch id comes from the response as
		// an int and is widened back to a long.
		if (mPtoDao.get2BeSendPhotoList(Long.parseLong(String.valueOf(publishPhotoModel.getClientBatchId()))).size()==0) {
			return;
		}
		ClassPhotoModel model = null;
		// Picks the first in-flight photo of this batch that has no request yet. HashMap order is
		// unspecified, so with several candidates any one may be chosen.
		for (ClassPhotoModel inFlight : uploadPhotoMap.values()) {
			if (inFlight.getNativeClassBatchId() == publishPhotoModel.getClientBatchId() && !sentList.contains(inFlight.getId())) {
				model = inFlight;
				break;
			}
		}
		if (model == null) {
			return;
		}
		//已上传成功或已发送过请求的照片不再发送
		if (mPtoDao.getPhotoById(model.getId()).getSendState() == PhotoState.SUCCESS.value()|sentList.contains(model.getId())) {
			return;
		}
		HfProtocol.UploadFileReq.Builder builder = HfProtocol.UploadFileReq.newBuilder();
		builder.setUserId(MyUserUtil.getUserId());
		builder.setBnonce(publishPhotoModel.getBnonce());
		builder.setClientContext(model.getId());
		// Recorded before the file is read, so a failure while reading still leaves the photo
		// marked as sent until a reconnect or a failed UploadFileRes clears it.
		if (!sentList.contains(model.getId())) {
			sentList.add(model.getId());
		}
		HfProtocol.UploadFileReq.FileInfo.Builder fileInfo = builder.getFileBuilder();
		File file = new File(model.getLocalUrl());
		// The digest covers the whole file, read fully into memory.
		fileInfo.setDigest(MD5.getMD5String(UploadFileUtil.readFile(model.getLocalUrl())));
		fileInfo.setAlgorithm(1);
		// Files longer than Integer.MAX_VALUE bytes make parseInt throw here.
		int fileLength = Integer.parseInt(String.valueOf(file.length()));
		// The whole file length is kept in the model's bulkSize, and later steps treat that field
		// as the file size.
		uploadPhotoMap.get(model.getId()).setBulkSize(fileLength);
		// Takes the text after the last dot, lowercased, so IMG.JPG gives jpg. A name with no dot
		// yields the whole name.
		fileInfo.setFormat(file.getName().substring(file.getName().lastIndexOf(".")+1,file.getName().length()).toLowerCase());
		fileInfo.setLength(fileLength);
		builder.setFile(fileInfo);
		Log.e(TAG, "UploadFileReq:---Format==="+file.getName().substring(file.getName().lastIndexOf(".")+1,file.getName().length()) + "----Length..." + file.length()+"b");
		Packet packet = new Packet(ProtoIncPB.CMD_UploadFileReq);
		packet.setBody(builder.build().toByteArray());
		UploadFileEventCenter.dispatch(new PacketEvent(packet));
	}

	/**
	 * 上传文件返回
	 * @param event
	 */

	public void parserUploadFileRes(Event event){
		try {
			HfProtocol.UploadFileRes uploadFileRes = HfProtocol.UploadFileRes.parseFrom(((PacketEvent)event).getPacket().getBody());
			Log.e(TAG, "UploadFileRes:----fnonce..."+uploadFileRes.getFnonce()+"----bulkSize..."+uploadFileRes.getBulkSize()+"----CurBulk..."+uploadFileRes.getStatus().getCurBulk()+"----curBulkPos..."+uploadFileRes.getStatus().getCurBulkPos()+"----getResult..."+uploadFileRes.getResult());
			// A result of 1 means accepted; any other value is treated as a failure.
			if (uploadFileRes.getResult()==1) {
				String fnonce=uploadFileRes.getFnonce();
				// Overwrites the shared bulk size, so the value from the most recent response
				// applies to every photo.
				bulkSize=uploadFileRes.getBulkSize();
				long clientContext=uploadFileRes.getClientContext();
				FileStatusModel fileStatusModel=new FileStatusModel();
				fileStatusModel.setCurBulk(uploadFileRes.getStatus().getCurBulk());
				fileStatusModel.setCurBulkPosition(uploadFileRes.getStatus().getCurBulkPos());
				// The resume offset must lie inside the file. An offset at or past the file length
				// only shows a toast and sends nothing.
				if (fileStatusModel.getCurBulkPosition()<uploadPhotoMap.get(uploadFileRes.getClientContext()).getBulkSize()) {
					Log.e(TAG, "位移小于文件大小");
					try {
						uploadPhotoMap.get(uploadFileRes.getClientContext()).setBulkConut(uploadFileRes.getStatus().getCurBulk());
						transFileData(fileStatusModel.getCurBulkPosition(), uploadFileRes.getStatus().getCurBulk(),fnonce,clientContext);
						// The check follows the whole bulk, because transFileData dispatches every
						// piece before it returns.
						checkBulkReq(fnonce,clientContext);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					T.showShort(HFApplication.getContext(), "当前文件传的不对,需要重传");
				}
			}else {
				// The long argument boxes to Long, so this removes by value rather than by index,
				// which lets a later uploadFileReq pick the photo again.
				sentList.remove(uploadFileRes.getClientContext());
				T.showShort(HFApplication.getContext(), "上传文件失败,需要重传");
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 传输数据
	 * @param bulkPosition 
	 * @param bulkCount
	 * @param nonce
	 * @param clientContext
	 */
	
	public void transFileData(int bulkPosition,int bulkCount,String nonce,long clientContext) throws Exception {
			Log.e(TAG,"传输数据");
			// Only recorded for logging; the bulk index that matters is stored on the model.
			this.bulkCount=bulkCount;
			String pathName = uploadPhotoMap.get(clientContext).getLocalUrl();
			InputStream inputStream = new FileInputStream(pathName);//得到图片的流
			InputStream inputStream_New = new FileInputStream(pathName);//得到图片的流
			InputStream sendStream;//本次要发送的数据流
			// True when more than one bulk of bytes remains from this bulk's start, meaning this
			// is not the last bulk. Equality counts as last: a 200000-byte file with bulkSize
			// 100000 at bulk 1 gives 100000 < 100000, which is false.
			if (bulkSize<uploadPhotoMap.get(clientContext).getBulkSize()-bulkSize*bulkCount) {
				inputStream.skip(bulkSize*bulkCount+bulkPosition);
				// A bulk that is not the file's last one is read twice. The first stream supplies
				// only the part still to send, from the resume offset to the bulk end. The second
				// holds the whole bulk from its start, and checkBulkReq hashes that copy. Example:
				// with a 250000-byte file, bulkSize 100000, bulk 1 and offset 20000, the check is
				// 100000 < 150000. Bytes 120000 to 199999 are sent and bytes 100000 to 199999 are
				// kept for the MD5.
				inputStream_New.skip(bulkSize*bulkCount);
				uploadPhotoMap.get(clientContext) .setBulkByte(new byte[bulkSize-bulkPosition]);
				uploadPhotoMap.get(clientContext) .setUploadBulkByte(new byte[bulkSize]);
				inputStream.read(uploadPhotoMap.get(clientContext).getBulkByte());
				inputStream_New.read(uploadPhotoMap.get(clientContext).getUploadBulkByte());
				sendStream = UploadFileUtil.byte2Input(uploadPhotoMap.get(clientContext) .getBulkByte());
			}else {
				//如果不是读取头部数据(第一次不该读取头部)
				if (bulkCount!=0) {
					// For a last bulk after the first, the rest of the file from the resume offset
					// is sent, and the rest from the bulk start is kept for the MD5; both arrays
					// are sized by available().
					inputStream.skip(bulkSize*bulkCount+bulkPosition);
					inputStream_New.skip(bulkSize*bulkCount);
					uploadPhotoMap.get(clientContext) .setBulkByte(new byte[inputStream.available()]);
					uploadPhotoMap.get(clientContext) .setUploadBulkByte(new byte[inputStream_New.available()]);
					inputStream.read(uploadPhotoMap.get(clientContext) .getBulkByte());
					inputStream_New.read(uploadPhotoMap.get(clientContext) .getUploadBulkByte());
					sendStream = UploadFileUtil.byte2Input(uploadPhotoMap.get(clientContext) .getBulkByte());
				}else{
					// The whole file fits in bulk 0, so the file stream itself is sent from the
					// offset. No bulk copy is stored here, so checkBulkReq hashes the whole file,
					// because the buffer is either unset or was emptied by the last check.
					inputStream.skip(bulkPosition);
					sendStream = inputStream;
				}
			}
			//每片最多读取5120字节
			byte[] fileBuffer = new byte[5120];
			int len = 0;               
			// Offsets are counted within the bulk. Sending 80000 bytes from offset 20000 gives 15
			// full pieces at 20000, 25120 and so on, then a 3200-byte piece at 96800.
			int uploadLength = bulkPosition;
			Log.e(TAG,bulkPosition+"====bulkPosition--文件剩余长度==="+(uploadPhotoMap.get(clientContext).getBulkSize()-bulkSize*bulkCount)+"---文件位移==="+bulkSize*bulkCount);
			while ((len = sendStream.read(fileBuffer)) != -1) {
				Log.e(TAG, "本次可读取的长度为==="+len);
				HfProtocol.TransFileData.Builder transBuilder = HfProtocol.TransFileData.newBuilder();
				transBuilder.setFnonce(nonce);
				transBuilder.setBulkId(bulkCount);
				transBuilder.setBulkOffset(uploadLength);
				transBuilder.setPieceSize(len);
				transBuilder.setPieceCrc(1);
				//去掉多余传入的数据
				if (len==5120) {
					transBuilder.setData(ByteString.copyFrom(fileBuffer));
					Log.e(TAG, "transFileData:----uploadLength..."+uploadLength+"----fileByte.length..."+fileBuffer.length+"下次可读取的长度为==="+sendStream.available());
				}else {
					byte[] b_byte = new byte[len];
					b_byte=subBytes(fileBuffer, 0, len);
					transBuilder.setData(ByteString.copyFrom(b_byte));
					Log.e(TAG, "transFileData:----uploadLength..."+uploadLength+"----fileByte.length..."+ b_byte.length+"下次可读取的长度为==="+sendStream.available());
				}
				uploadLength+=len;
				Packet packet = new Packet(ProtoIncPB.CMD_TransFileData);
				packet.setBody(transBuilder.build().toByteArray());
				UploadFileEventCenter.dispatch(new PacketEvent(packet));
			}
		inputStream.close();
		inputStream_New.close();
		sendStream.close();
	}
	
	/**
	 * 创建校验块请求
	 * @param nonce
	 * @param clientContext
	 */
	public void checkBulkReq(String nonce,long clientContext){
			// Sends the MD5 of the bulk just streamed, under the bulk index stored on the model.
			HfProtocol.CheckBulkReq.Builder checkbulkBuilder = HfProtocol.CheckBulkReq.newBuilder();
			checkbulkBuilder.setFnonce(nonce);
			checkbulkBuilder.setBulkId(uploadPhotoMap.get(clientContext).getBulkConut());
			try {
				// No bulk copy exists when the file fit in bulk 0, so the whole file is hashed and
				// its full length is reported.
				if(uploadPhotoMap.get(clientContext).getUploadBulkByte() == null||uploadPhotoMap.get(clientContext).getUploadBulkByte().length==0){
					//没有当前块的数据时,直接读取整个文件
					InputStream inputStream = new FileInputStream(uploadPhotoMap.get(clientContext).getLocalUrl());
					byte[] fileByte = UploadFileUtil.readStream(inputStream);
					checkbulkBuilder.setBulkSize(uploadPhotoMap.get(clientContext).getBulkSize());
					checkbulkBuilder.setMd5Result(MD5.getMD5String(fileByte));
					Log.e(TAG, "CheckBulkReq:----fnonce=="+nonce+"-----BulkId=="+bulkCount+"----locBulkSize----BulkSize==="+uploadPhotoMap.get(clientContext).getBulkSize());
				}else {
					checkbulkBuilder.setBulkSize(uploadPhotoMap.get(clientContext).getUploadBulkByte().length);
					checkbulkBuilder.setMd5Result(MD5.getMD5String(uploadPhotoMap.get(clientContext).getUploadBulkByte()));
					Log.e(TAG, "CheckBulkReq:----fnonce=="+nonce+"-----BulkId=="+bulkCount+"----bulkByte----BulkSize==="+uploadPhotoMap.get(clientContext).getUploadBulkByte().length);
				}
				// The buffers are emptied after every check, so the next check cannot hash data
				// from an earlier bulk.
				uploadPhotoMap.get(clientContext).setBulkByte(new byte[0]);
				uploadPhotoMap.get(clientContext).setUploadBulkByte(new byte[0]);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even after a caught read error, in which case the request goes out without an
			// MD5.
			Packet packet = new Packet(ProtoIncPB.CMD_CheckBulkReq);
			packet.setBody(checkbulkBuilder.build().toByteArray());
			UploadFileEventCenter.dispatch(new PacketEvent(packet));
	}
	/**
	 * A passed check advances the model's bulk index by one before streaming, while a failed check
	 * keeps the index; both paths start again from offset 0 and check again.
	 */
	public void parserCheckBulkRes(Event event){
		try {
			HfProtocol.CheckBulkRes checkBulkRes = HfProtocol.CheckBulkRes.parseFrom(((PacketEvent)event).getPacket().getBody());
			if (checkBulkRes.getResult()) {
				Log.e(TAG, "CheckBulkRes:-----fnonce"+checkBulkRes.getFnonce()+"-----bulkId==="+checkBulkRes.getBulkId());
				uploadPhotoMap.get(checkBulkRes.getClientContext()).setBulkConut(checkBulkRes.getBulkId()+1);
				transFileData(0, Integer.parseInt(String.valueOf(uploadPhotoMap.get(checkBulkRes.getClientContext()).getBulkConut())),checkBulkRes.getFnonce(),checkBulkRes.getClientContext());
				checkBulkReq(checkBulkRes.getFnonce(),checkBulkRes.getClientContext());
			}else {
				Log.e(TAG, "上传失败了,需要重新传此块");
				// A failed check resends the same bulk from offset 0 and then checks it again.
				transFileData(0, Integer.parseInt(String.valueOf(uploadPhotoMap.get(checkBulkRes.getClientContext()).getBulkConut())),checkBulkRes.getFnonce(),checkBulkRes.getClientContext());
				checkBulkReq(checkBulkRes.getFnonce(),checkBulkRes.getClientContext());
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Progress in percent is (bulkId × bulkSize + position) × 100 ÷ file length, rounded half up
	 * to 2 places. A 250000-byte file with bulkSize 100000 at bulk 1, position 20000, gives
	 * 12000000 ÷ 250000 = 48.00. The result goes out on EventCenter as an UPLOAD_PROGRESS event.
	 */
	public void NotifyTransStatus(Event event){
		HfProtocol.NotifyTransStatus notifyTransStatus;
		try {
			notifyTransStatus = HfProtocol.NotifyTransStatus.parseFrom(((PacketEvent)event).getPacket().getBody());
			Log.e(TAG, "NotifyTransStatus:----fnonce..."+notifyTransStatus.getFnonce()+"----bulkId..."+notifyTransStatus.getBulkId()+"----position..."+notifyTransStatus.getPosition()+"----getClientContext..."+notifyTransStatus.getClientContext());
			final Event e = new Event(Source.UPLOAD_PROGRESS);
			UploadInfoModel uploadInfoModel=new UploadInfoModel();
			BigDecimal download_progress = new BigDecimal(Double.toString(uploadPhotoMap.get(notifyTransStatus.getClientContext()).getBulkSize())); 
			BigDecimal preprogress=new BigDecimal(Double.toString((notifyTransStatus.getBulkId()*bulkSize+notifyTransStatus.getPosition())*100L)); 
			Log.e(TAG, "mProgress========="+preprogress+"fileLength==="+uploadPhotoMap.get(notifyTransStatus.getClientContext()).getBulkSize());
			uploadInfoModel.setClientContext(notifyTransStatus.getClientContext());
			uploadInfoModel.setUploadProgress(preprogress.divide(download_progress,2,BigDecimal.ROUND_HALF_UP).doubleValue());
			e.setObject(uploadInfoModel);
			EventCenter.dispatch(e);
		} catch (InvalidProtocolBufferException e1) {
			e1.printStackTrace();
		}
		
	}
	/**
	 * Marks one photo as uploaded and then, in multi mode, starts the next one.
	 */
	public void NotifyTransComplete(Event event){
		try {
			HfProtocol.NotifyTransComplete notifyTransComplete = HfProtocol.NotifyTransComplete.parseFrom(((PacketEvent)event).getPacket().getBody());
			Log.e(TAG,
					"NotifyTransComplete:----fnonce..."+notifyTransComplete.getFnonce()+"----serverBatchId..."+
							notifyTransComplete.getServerBatchId()+"----ResId..."+notifyTransComplete.getResId()+"----ClientBatchId()..."+notifyTransComplete.getClientBatchId());
			ClassPhotoModel classPhotoModel = new ClassPhotoModel();
			int serverBatchId=notifyTransComplete.getServerBatchId();
			int resId=notifyTransComplete.getResId();
			// The server batch and resource ids are written onto the in-flight model before it is
			// saved.
			uploadPhotoMap.get(notifyTransComplete.getClientContext()).setBatchId(serverBatchId);
			uploadPhotoMap.get(notifyTransComplete.getClientContext()).setPhotoId(resId);
			mPtoDao.updateAndAddPhoto(uploadPhotoMap.get(notifyTransComplete.getClientContext()));
			classPhotoModel.setBatchId(serverBatchId);
			classPhotoModel.setPhotoId(resId);
			classPhotoModel.setSendState(PhotoState.SUCCESS.value());
			classPhotoModel.setHasSendState(true);
			// A separate update keyed by the resource id sets the success state.
			mPtoDao.updatePhotoInfoByPtoId(classPhotoModel);
			ClassPhotoModel photo = mPtoDao.getPhotoByPhotoId(resId);
			ClassBatchModel classBatchModel = new ClassBatchModel();
			classBatchModel.setBatchId(serverBatchId);
			classBatchModel.setId(photo.getNativeClassBatchId());
			// The local batch, found through the photo's native batch id, is linked to the server
			// batch.
			mClassBatchDao.updateBatchId(classBatchModel);
			// Every photo of the client batch gets the server batch id, so the next
			// publishClassPhotoReq sends it as ServerBatchId.
			updateAllBatch(mPtoDao.getPhotoList(notifyTransComplete.getClientBatchId()), serverBatchId);
			// Stops a plain socket close from reconnecting while nothing is being published.
			if (mSocketConnetion.isConnection()) {
				MyUserUtil.setNeedReconnection(false);
			}
			if (uploadPhotoMap.get(notifyTransComplete.getClientContext()).isMulti()) {
				// The next request is built before this entry is removed, and its photo gets its
				// own entry under a different id.
				publishClassPhotoReq(isMulti, 0, notifyTransComplete.getResType(), notifyTransComplete.getClientBatchId(),uploadPhotoMap.get(notifyTransComplete.getClientContext()).isFail());
			}
			uploadPhotoMap.remove(notifyTransComplete.getClientContext());
		} catch (InvalidProtocolBufferException e2) {
			e2.printStackTrace();
		}
	}
	/**
	 * Sets the given server batch id on each photo and saves it by local id, with the
	 * has-send-state flag cleared.
	 */
	private void updateAllBatch(List<ClassPhotoModel> phpto,int classBatchId ){
		for (ClassPhotoModel photo : phpto) {
			photo.setBatchId(classBatchId);
			photo.setHasClassBatchId(true);
			photo.setHasSendState(false);
			mPtoDao.updatePhotoInfoById(photo);
		}
	}
	/**
	 * 初始化socket连接
	 */
	private void initSocket(){
		// Reconnect requests come back through update, and a successful connection triggers
		// uploadFileUpdate, which sends the pending file requests.
		UploadFileEventCenter.addEventUpdateListener(Source.RECONNECT_UPLOAD_SOCKET,PublishPtoParse.this);
		UploadFileEventCenter.addEventUpdateListener(Source.CONNECTION_UPLOAD_SERVER_SUCCESSFUL,PublishPtoParse.this);
		// Failures and error closes always reconnect, while a plain close reconnects only while a
		// publish is marked as needing the connection.
		mSocketConnetion.setConnectionListener(new ConnectionListener() {
				@Override
				public void connectionSuccessful() {
					Log.e(TAG, "连接成功");
				}
				@Override
				public void reconnectionFailed(Exception arg0) {
					Log.e(TAG, "连接失败");
					reconnection();
				}
				@Override
				public void reconnectingIn() {
					Log.e(TAG, "重连中");
				}
				@Override
				public void connectionClosedOnError(Exception arg0) {
					Log.e(TAG, "connectionClosedOnError");
					HfEvent.upLoadNetErrorNotify();
					reconnection();
				}
				@Override
				public void connectionClosed() {
					Log.e(TAG, "connectionClosed");
					HfEvent.upLoadNetErrorNotify();
					if (MyUserUtil.isNeedReconnection()) {
						reconnection();
					}
				}
			});
			// Opens the connection for the first time through the same path used for reconnecting.
			reconnection();
		}
		
	/**
	 * Synchronized because both listener callbacks and event handling call it; exceptions are only
	 * printed.
	 */
	private synchronized void reconnection(){
		try {
			mSocketConnetion.reconnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 从一个byte数组中取值此
	 * @param b  要处理的数组对象
	 * @param off  从哪个地方开始
	 * @param length  取值多长
	 * @return 返回一个byte数组
	 */
	public byte[] subBytes(byte[] b,int off,int length){
	    // Copies length bytes starting at off, and throws ArrayIndexOutOfBoundsException when off
	    // plus length exceeds b.length.
	    byte[] b1=new byte[length];
	    for (int i = off; i < off+length; i++) {
	        b1[i-off]=b[i];
	    }
	   return b1;
	}
	
	/**
	 * 根据不同的网络类型选择不同的包长度
	 */
	private int pieceSize() {
		// Network type 3 gives 10, type 4 gives 15, and every other type gives 5.
		int size;
		switch (NetWorkUtil.getNetWorkType(HFApplication.getContext())) {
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
	
}
