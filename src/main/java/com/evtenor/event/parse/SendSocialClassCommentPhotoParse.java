/*
 * Queues photos for comment messages, keyed by context id, and uploads them one at a time over a
 * separate upload socket. A PublishPhotoReq asks for a batch nonce and an upload server address.
 * Its response opens or reuses the socket, and uploadFileReq then announces the first queued file.
 * The UploadFileRes reply drives transFileData, which streams the current block in 5120-byte
 * pieces, and checkBulkReq, which sends that block's MD5. CheckBulkRes replies either advance to
 * the next block or resend the same one, and a completion notice removes the item and starts the
 * next queued photo.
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
import com.evtenor.dao.model.MsgItem;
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
 * 发送同事圈评论消息图片解析
 * @ClassName: SendSocialClassCommentPhotoParse
 */
@SuppressLint({ "UseSparseArrays", "UseValueOf" })
public class SendSocialClassCommentPhotoParse implements EventUpdateListener,UploadFileEventUpdateListener{
	// Single shared instance created lazily by getInstance; all queue state below lives on it.
	private static SendSocialClassCommentPhotoParse instance;
	/*** 日志 **/
	private String TAG = getClass().getSimpleName();
	// resType holds the type from the last sendSocialClassCommentPhotoReq call, and bulkCount
	// holds the block number last passed to transFileData, which is read only for logging.
	private int resType, bulkCount, curBulkPos,clientBatchId;
	/** 分片的大小 */
	private int bulkSize;
	// Upload socket for the host and port of the latest successful publish response; it stays null
	// until such a response arrives.
	private UploadFileSocketConnection mSocketConnetion;
	private List<String> upLoadPhotos = new ArrayList<String>();
	private List<String> fileList = new ArrayList<String>();
	private String bnonce;
	private UploadFileParse mUploadFileParse;
	private int index = 0;
	private static String mStrDescribe = "";
	private boolean isMulti;
	private static int reUpLoadCounts;// 重传标志
	// 定义handler对象
	Handler handler = new Handler();
	//定义需要执行的任务
	private int TIME = 1000; // 1s
	
	// Once posted to handler, this runnable schedules itself again every TIME milliseconds and
	// prints each run.
	Runnable runnable = new Runnable(){
		@Override
		public void run() {
			try {
				// Posting again before doing the work keeps the loop going even if the print
				// fails.
				handler.postDelayed(this, TIME);
				System.out.println("do...");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};
	// Block size the server sent in the latest UploadFileRes; it is shared by all queued items and
	// used for offsets, for the last-block test and for progress.
	private String desc;
	
	private List<Long> uploadBatchIdList=new ArrayList<Long>();;
	
	// Context ids in arrival order; index 0 is always the item that uploadFileReq and update act
	// on.
	private List<Long> contextIdList;
	
	// Context id of the upload in flight; while it is non-empty, uploadFileReq does nothing. It is
	// cleared on completion, on reconnection and when a transfer throws.
	private List<Long> sentList;
	
	// Context id to message item. Each item's bulkSize field stores the whole file length,
	// bulkConut the current block, and bulkByte and uploadBulkByte the cached block bytes.
	private Map<Long, MsgItem> uploadMessagePhotoMap;
	// Registers for the resend event on EventCenter and for two upload socket events, so the
	// singleton keeps receiving them for as long as it exists.
	public SendSocialClassCommentPhotoParse (Context context){
		EventCenter.addChatEventUpdateListener(Source.RESEND_FILE, this);
		UploadFileEventCenter.addEventUpdateListener(Source.RECONNECT_UPLOAD_SOCKET, this);
		UploadFileEventCenter.addChatEventUpdateListener(Source.CONNECTION_UPLOAD_SERVER_SUCCESSFUL, this);
		this.uploadMessagePhotoMap = new HashMap<Long, MsgItem>();
		this.sentList=new ArrayList<Long>();
		this.contextIdList=new ArrayList<Long>();
	}
	// Later calls return the same instance, and the argument is then ignored.
	public static SendSocialClassCommentPhotoParse getInstance(Context context) {
		if (instance == null) {
			instance = new SendSocialClassCommentPhotoParse(context);
		}
		return instance;
	}
	@Override
	public void update(Event event) {
		//登陆成功后执行 回复组和同事圈消息
		if (event.getId() == Source.RESEND_FILE) {
			Log.e(TAG, "登陆成功,我传吗.............................");
			// With nothing queued there is nothing to republish, so the event is ignored.
			if(contextIdList.size()==0||uploadMessagePhotoMap.size()==0){
				return;
			}
			// Republishes only the head of the queue with resend true, so a fresh PublishPhotoReq
			// is sent rather than just queuing the item.
			sendSocialClassCommentPhotoReq(UploadFileResType.SOCIAL_CLASS_COMMENT_PHOTO.value(), uploadMessagePhotoMap.get(contextIdList.get(0)),true);
		}
		
	}
	@Override
	public void uploadFileUpdate(Event event) {
		// 断网重连
		if (event.getId() == Source.CONNECTION_UPLOAD_SERVER_SUCCESSFUL) {
			// Clearing the in-flight marker first lets uploadFileReq pass its guard. The server's
			// reply to the new request then decides where in the file to resume.
			sentList.clear();
			//断网后从服务器最后一个没发成功的开始传输
			uploadFileReq();
			Log.e(TAG, "断网重连,我传吗.............................");
		}
	}
	/**
	 * 
	 * @Description 同事圈评论发图片发出去
	 * @param resType2
	 * @param item
	 * @param resend 为true时直接发出请求
	 */
	public void sendSocialClassCommentPhotoReq(int resType2, MsgItem item, boolean resend) {
		this.resType = resType2;
		// item must not be null here, because getLocalUrl and getContextId are called on it
		// without a check.
		Log.e(TAG, "uploadMessagePhotoMap.size==="+uploadMessagePhotoMap.size()+item.getLocalUrl());
		// While another photo is queued and this is not a resend, the item is only added to the
		// queue. It waits until NotifyTransComplete calls uploadFileReq.
		if (uploadMessagePhotoMap.size() != 0&&!resend) {
			if (!uploadMessagePhotoMap.containsKey(Long.parseLong(String
					.valueOf(item.getContextId())))) {
				uploadMessagePhotoMap.put(Long.parseLong(String.valueOf(item
						.getContextId())), item);
				if (!contextIdList.contains(Long.parseLong(String.valueOf(item
						.getContextId())))) {
					contextIdList.add(Long.parseLong(String.valueOf(item
							.getContextId())));
				}
			}
		} else {
		// Reached when the queue is empty or resend is true. The item is still added to the map
		// and list, if absent, before the publish request goes out.
		mUploadFileParse = UploadFileParse.getInstance(HFApplication.getContext());
		HfProtocol.PublishPhotoReq.Builder builder = HfProtocol.PublishPhotoReq.newBuilder();
		if (!uploadMessagePhotoMap.containsKey(Long.parseLong(String.valueOf(item.getContextId())))) {
			uploadMessagePhotoMap.put(Long.parseLong(String.valueOf(item.getContextId())),item);
		}
		if(!contextIdList.contains(Long.parseLong(String.valueOf(item.getContextId())))){
			contextIdList.add(Long.parseLong(String.valueOf((item.getContextId()))));
		}
		
		builder.setResType(resType2);
		builder.setUserId(MyUserUtil.getUserId());
		// The batch id is this singleton's hash code, so every request from this instance carries
		// the same value.
		builder.setClientBatchId(this.hashCode());
		// 发图片需要重新连接服务器
		MyUserUtil.setNeedReconnection(true);
		
		// The publish request goes over the main connection through EventCenter, not over the
		// upload socket.
		Packet packet = new Packet(ProtoIncPB.CMD_PublishPhotoReq);
		packet.setBody(builder.build().toByteArray());
		EventCenter.dispatch(new PacketEvent(packet));
		Log.e(TAG, "发出去了============="+item.getContextId());
		}
		}
	
	/**
	 * @Description 解析回复同事圈评论发图片信息
	 * @param event
	 */
	@SuppressLint("UseValueOf")
	public void parserPublishClassPhotoRes(Event event) {
		try {
			// The cast assumes the event is a PacketEvent; any parse or cast failure ends in the
			// catch below and only prints a stack trace.
			HfProtocol.PublishPhotoRes rs = HfProtocol.PublishPhotoRes.parseFrom(((PacketEvent) event)
					.getPacket().getBody());
			// 同事圈
			if (rs.getResType() == UploadFileResType.SOCIAL_CLASS_COMMENT_PHOTO
					.value()) {
				Log.e(TAG,
						rs.getResult() + "/.." + rs.getClientBatchId() + "-----"
								+ rs.getBnonce() + "type---"
								+ rs.getUploadServer().getType() + "addr---"
								+ rs.getUploadServer().getAddr()
								+ "maxConnection---"
								+ rs.getUploadServer().getMaxConnection());
				int clientBatchId = rs.getClientBatchId();
				// bnonce is stored even when result is false; uploadFileReq treats an empty value
				// as a reason to publish again.
				bnonce = rs.getBnonce();
				PublishPhotoModel model = new PublishPhotoModel();
				model.setClientBatchId(clientBatchId);
				model.setBnonce(bnonce);
				if (rs.getResult()) {
					PublishPhotoModel.UploadServerInfo uploadServer = model.new UploadServerInfo();
					uploadServer.setType(rs.getUploadServer().getType());
					uploadServer.setAddr(rs.getUploadServer().getAddr());
					uploadServer.setMaxConnection(rs.getUploadServer().getMaxConnection());
					model.setUploadServer(uploadServer);
					//创建Socket连接
					String host = uploadServer.getAddr().substring(0,uploadServer.getAddr().lastIndexOf(":"));
					int port = Integer.parseInt(uploadServer.getAddr().substring(uploadServer.getAddr().lastIndexOf(":")+1,uploadServer.getAddr().length()));
					//保存在myUserUtil里 断开后如果可以重连 的重连跟服务器走
					MyUserUtil.setUploadFileHost(host);
					// Host and port are saved so that reconnection elsewhere can reach the same
					// upload server.
					MyUserUtil.setUploadFilePort(port);
					//根据Host_port 获取文件上传 Socket连接
					mSocketConnetion = UploadFileSocketConnection.getInstance(host, port);
					Log.e(TAG,"host=="+host+"port=="+port);
					
					// A new socket is connected first, and the upload then starts from
					// uploadFileUpdate when the connection event arrives; an open socket can take
					// the request at once.
					if(!mSocketConnetion.isConnection()){
						initSocket();
					}else{
						//如果之前有链接,那么直接通知发送
						Log.e(TAG,"链接之前就存在了,直接发就行");
						uploadFileReq();
					}
					
					
				}else{
					// On failure the server's error text is shown as a toast, and the queue stays
					// as it was.
					T.showShort(HFApplication.getContext(), rs.getErrorInfo());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	
	
	
	
	/**
	 * @Description 上传文件请求, 一次只传队列中的第一张图片
	 */
	//同事圈评论发图片
	@SuppressLint("DefaultLocale")
	private void uploadFileReq(){
		Log.e(TAG,"sentList.size===="+sentList.size()+"uploadMessagePhotoMap.size()==="+uploadMessagePhotoMap.size());
		// Returns when nothing is queued or one upload is already in flight, which keeps at most
		// one file announced at a time.
		if(uploadMessagePhotoMap.size()==0||sentList.size()!=0){
			return;
		}
		HfProtocol.UploadFileReq.Builder builder = HfProtocol.UploadFileReq.newBuilder();
		HfProtocol.UploadFileReq.FileInfo.Builder info;
		//将图片信息对象的URL解析成文件 传入文件流
		MsgItem item = uploadMessagePhotoMap.get(contextIdList.get(0));
		// Without a batch nonce the server would reject the file, so a fresh publish is requested
		// and this method runs again from its response path.
		if(TextUtils.isEmpty(bnonce)){
			sendSocialClassCommentPhotoReq(UploadFileResType.SOCIAL_CLASS_COMMENT_PHOTO.value(), uploadMessagePhotoMap.get(contextIdList.get(0)),true);
			return;
		}else if(!TextUtils.isEmpty(item.getLocalUrl())){
				// Marking the id before sending blocks re-entry until completion, reconnection or
				// a transfer error clears it.
				if(!sentList.contains(Long.parseLong(String.valueOf(item.getContextId())))){
					sentList.add(Long.parseLong(String.valueOf(item.getContextId())));
				}
	
			builder.setUserId(MyUserUtil.getUserId());
			builder.setBnonce(bnonce);
			// The context id travels as client context, and every later reply uses it to find the
			// item in the map.
			builder.setClientContext(Long.parseLong(String.valueOf(item
					.getContextId())));
			info = builder.getFileBuilder();
			Log.e(TAG, "photoLocal==="+item.getLocalUrl());
				File photo=new File(item.getLocalUrl());
				// 文件MD5校验 只做全文件MD5校验保证文件传输的正确性
				info.setDigest(MD5.getMD5String(UploadFileUtil.readFile(item
						.getLocalUrl())));
				// 设置MD5校验算法
				info.setAlgorithm(1);
				// Converting through a string makes parseInt throw NumberFormatException for files
				// longer than Integer.MAX_VALUE bytes.
				int fileSize = Integer.parseInt(String.valueOf(photo
						.length()));
				//将要发送图片的大小记录 防止多图操作时 被覆盖掉 便于正确传送文件以及校验 
				uploadMessagePhotoMap.get(Long.parseLong(String.valueOf(item.getContextId()))).setBulkSize(fileSize);
				// 文件格式
				info.setFormat(photo
						.getName()
						.substring(photo.getName().lastIndexOf(".") + 1,
								photo.getName().length()).toLowerCase());
				// 文件长度
				info.setLength(fileSize);
				builder.setFile(info);
				Log.e(TAG,
						"UploadFileReq:---Format==="
								+ photo.getName()
										.substring(
												photo.getName().lastIndexOf(".") + 1,
												photo.getName().length()) + "----Length..."
								+ photo.length() + "b---ContextId==="
								+ item.getContextId());
				UploadFilePacket packet = new UploadFilePacket(ProtoIncPB.CMD_UploadFileReq);
				packet.setBody(builder.build().toByteArray());
				// This request goes over the upload socket via UploadFileEventCenter; the reply
				// arrives in parserUploadFileRes.
				UploadFileEventCenter.dispatch(new UploadFilePacketEvent(packet));
					
		}
	}
	//同事圈评论发图片
	/**
	 * @Description 解析上传文件回复信息
	 * @param event
	 */
	public void parserUploadFileRes(Event event) {
		try {
			HfProtocol.UploadFileRes rs = HfProtocol.UploadFileRes.parseFrom(((UploadFilePacketEvent) event)
					.getPacket().getBody());
			//同事圈
			if (rs.getResType() == UploadFileResType.SOCIAL_CLASS_COMMENT_PHOTO
					.value()) {
				Log.e(TAG, "UploadFileRes:----fnonce..." + rs.getFnonce()
						+ "----bulkSize..." + rs.getBulkSize() + "----CurBulk..."
						+ rs.getStatus().getCurBulk() + "----curBulkPos..."
						+ rs.getStatus().getCurBulkPos() + "----getResult..."
						+ rs.getResult() + "---ClientContext===" + rs.getClientContext());
				// Only a result of 1 continues; other results leave the item queued and marked in
				// flight.
				if (rs.getResult() == 1) {
					//从服务器返回的信息中取到的值 用于发送文件的实体包的参数
					String fnonce = rs.getFnonce();
					// The server's block size overwrites the shared field; transFileData and
					// parserCheckBulkRes depend on it being set before they run.
					bulkSize = rs.getBulkSize();
					long ClientContext = rs.getClientContext();
					FileStatusModel model = new FileStatusModel();
					model.setCurBulk(rs.getStatus().getCurBulk());
					model.setCurBulkPosition(rs.getStatus().getCurBulkPos());
					//这里比较读取到的文件流跟服务器返回的位移 如果位移等于文件长度那么 就不读取文件 如果小于 说明未传输完 需要继续传输
					if(model.getCurBulkPosition()<uploadMessagePhotoMap.get(ClientContext).getBulkSize()){
						Log.e(TAG, "位移小于文件大小,uploadMessagePhotoMap.size==="+uploadMessagePhotoMap.size());
						for(Long key:uploadMessagePhotoMap.keySet()){
							Log.e(TAG, "uploadMessagePhotoMap的key==="+key.longValue());
						}
						try {
							// Block number and fnonce are cached on the item so that checkBulkReq
							// and later retries use the right block.
							uploadMessagePhotoMap.get(ClientContext).setBulkConut(rs.getStatus().getCurBulk());
							uploadMessagePhotoMap.get(ClientContext).setFnonce(rs.getFnonce());
							// Streams the current block from the server's position and then asks
							// for its check. Both steps read the block bytes cached on the item.
							transFileData(model.getCurBulkPosition(),rs.getStatus().getCurBulk(),fnonce,ClientContext);
							//将读取到的文件流中取出的byte数组长度与服务器返回的位移进行校验 不相等则文件不完整 重传
							checkBulkReq(fnonce, ClientContext);
						} catch (Exception e) {
							e.printStackTrace();
							// If the file can't be read, clearing the in-flight marker lets the
							// next uploadFileReq call try again.
							sentList.clear();
						}
					}else if(model.getCurBulkPosition()==uploadMessagePhotoMap.get(Long.valueOf(rs.getClientContext())).getBulkSize()){
						//如果服务器返回的位移刚好等于开始发送信息的 实体包中设置的位移 则说明文件完整 校验文件
						checkBulkReq(fnonce, ClientContext);
					}
					
				}else{
					rs.getResult();
				}
			}
		} catch(InvalidProtocolBufferException e){
			e.printStackTrace();
		}
	}
	

	/**
	 * @Description 传输文件数据
	 * @param bulkPosition
	 *            块内位移
	 * @param count
	 *            当前块的序号
	 * @param fnonce
	 * @param clientContext
	 */
	private void transFileData(int bulkPosition, int count, String fnonce, long clientContext)throws Exception {
		Log.e(TAG, "传输数据");
		this.bulkCount = count;
		//取成员变量中的imageUrl 并不是sever返回信息的时候 可能多图上传会被覆盖掉 之前创建好的Map中要用下标取值 可能item有 变化
		String imgPath = uploadMessagePhotoMap.get(clientContext).getLocalUrl();
		// Two streams are opened on the same file. fin supplies the bytes to send from
		// bulkPosition on, and st reads the whole block from its start so checkBulkReq can hash
		// it.
		InputStream fin = new FileInputStream(imgPath);
		InputStream st = new FileInputStream(imgPath);
		InputStream data;
		//如果块的长度 小于 文件剩余长度 说明还没传输完 还有部分文件流待传输
		if (bulkSize < (uploadMessagePhotoMap.get(clientContext).getBulkSize() - bulkSize * count)) {
			fin.skip(bulkSize * count + bulkPosition);
			st.skip(bulkSize*count);
			// Only bulkSize - bulkPosition bytes are sent when resuming, but the full bulkSize
			// bytes are kept for the MD5.
			uploadMessagePhotoMap.get(clientContext).setBulkByte(new byte[bulkSize - bulkPosition]);
			uploadMessagePhotoMap.get(clientContext).setUploadBulkByte(new byte[bulkSize]);
			fin.read(uploadMessagePhotoMap.get(clientContext).getBulkByte());
			st.read(uploadMessagePhotoMap.get(clientContext).getUploadBulkByte());
			data=UploadFileUtil.byte2Input(uploadMessagePhotoMap.get(clientContext).getBulkByte());
		} else if(count!=0){
			fin.skip(bulkSize * count + bulkPosition);
			st.skip(bulkSize * count);
			// For the last block, available() after skipping gives the remaining length, so both
			// arrays are sized to what is left of the file.
			uploadMessagePhotoMap.get(clientContext).setBulkByte(new byte[fin.available()]);
			uploadMessagePhotoMap.get(clientContext).setUploadBulkByte(new byte[st.available()]);
			fin.read(uploadMessagePhotoMap.get(clientContext).getBulkByte());
			st.read(uploadMessagePhotoMap.get(clientContext).getUploadBulkByte());
			data=UploadFileUtil.byte2Input(uploadMessagePhotoMap.get(clientContext).getBulkByte());
		}else{
			// The single-block case streams the file directly and leaves uploadBulkByte as it was.
			// A null or empty array then makes checkBulkReq hash the whole file.
			fin.skip(bulkPosition);
			data=fin;
		}
		byte[] fileByte = new byte[5*1024];
		// Piece offsets are relative to the block start, beginning at the server's position inside
		// the block.
		int uploadLength = bulkPosition;
		int readCount = 0;
		Log.e(TAG, bulkPosition+"====bulkPosition--文件剩余长度==="+(uploadMessagePhotoMap.get(clientContext).getBulkSize() - (bulkSize*count)+"---文件位移===" +(bulkSize*count)));
		// For example, 12000 block bytes from position 0 go out as pieces of 5120 at 0, 5120 at
		// 5120 and 1760 at 10240.
		while ((readCount = data.read(fileByte)) != -1) {
			Log.e(TAG, "本次可读取的长度为==="+readCount);
			HfProtocol.TransFileData.Builder builder = HfProtocol.TransFileData.newBuilder();
			builder.setFnonce(fnonce);
			builder.setBulkId(count);
			builder.setBulkOffset(uploadLength);
			builder.setPieceSize(readCount);
			builder.setPieceCrc(1);
			// A full read uses the whole buffer, and a shorter read is trimmed with subBytes so
			// stale bytes from an earlier read are never sent.
			if (readCount == 5120) {
				ByteString piece = ByteString.copyFrom(fileByte);
				builder.setData(piece);
				uploadLength += readCount;
				Log.e(TAG,
						"transFileData:----uploadLength..." + (uploadLength-readCount)
								+ "----fileByte.length..."+ fileByte.length + "下次可读取的长度为==="+data.available()+"---fnonce==="+fnonce);
			} else {
				byte[] newByte=new byte[readCount];
				newByte=subBytes(fileByte, 0, readCount);
					ByteString piece = ByteString.copyFrom(newByte);
					builder.setData(piece);
					uploadLength += readCount;
					Log.e(TAG,
							"transFileData:----uploadLength..." + (uploadLength-readCount)
									+ "----fileByte.length..." + newByte.length+ "下次可读取的长度为==="+data.available()+"---fnonce==="+fnonce);
			}
			UploadFilePacket packet = new UploadFilePacket(ProtoIncPB.CMD_TransFileData);
			packet.setBody(builder.build().toByteArray());
			UploadFileEventCenter.dispatch(new UploadFilePacketEvent(packet));
		}
		fin.close();
		st.close();
		data.close();
	}
	
	/**
	 * @Description 文件分块校验
	 * @param fnonce
	 * @param clientContext
	 */
	private void checkBulkReq(String fnonce,long clientContext) {
		HfProtocol.CheckBulkReq.Builder builder = HfProtocol.CheckBulkReq.newBuilder();

		builder.setFnonce(fnonce);
		builder.setBulkId(uploadMessagePhotoMap.get(clientContext).getBulkConut());
		try {
			// A missing or empty cached block means the whole file is hashed and reported with the
			// file length, as in the single-block case.
			if(uploadMessagePhotoMap.get(clientContext).getUploadBulkByte()==null||uploadMessagePhotoMap.get(clientContext).getUploadBulkByte().length==0){
				byte[] bulkByte = UploadFileUtil.readStream(new FileInputStream(uploadMessagePhotoMap.get(clientContext).getLocalUrl()));
				builder.setBulkSize(uploadMessagePhotoMap.get(clientContext).getBulkSize());
				builder.setMd5Result(MD5.getMD5String(bulkByte));
				Log.e(TAG, "CheckBulkReq:----fnonce=="
						+ fnonce + "-----BulkId==" + bulkCount + "----locBulkSize----BulkSize==="
						+ (uploadMessagePhotoMap.get(clientContext).getBulkSize()	+ "-----clientContext==" + clientContext));
			}else{
				// Otherwise the size and MD5 describe the cached full block, including any bytes
				// before the resume position.
				builder.setBulkSize(uploadMessagePhotoMap.get(clientContext).getUploadBulkByte().length);
				builder.setMd5Result(MD5.getMD5String(uploadMessagePhotoMap.get(clientContext).getUploadBulkByte()));
				Log.e(TAG, "CheckBulkReq:----fnonce=="
						+ fnonce + "-----BulkId==" + bulkCount + "----bulkByte----BulkSize==="
						+ (uploadMessagePhotoMap.get(clientContext).getUploadBulkByte().length	+ "-----clientContext==" + clientContext));
			}
			//将缓存的块数据置空 以便释放
			uploadMessagePhotoMap.get(clientContext).setBulkByte(new byte[0]);
			// Replacing the arrays with empty ones frees the block. A later check without a fresh
			// block read then falls into the whole-file branch.
			uploadMessagePhotoMap.get(clientContext).setUploadBulkByte(new byte[0]);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Any failure returns before the packet is built, so the server gets no check for this
			// block.
			return;
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// The check packet is sent only when the size and MD5 were set without an exception.
		UploadFilePacket packet = new UploadFilePacket(ProtoIncPB.CMD_CheckBulkReq);
		packet.setBody(builder.build().toByteArray());
		UploadFileEventCenter.dispatch(new UploadFilePacketEvent(packet));
	}

	/**
	 * @Description 解析文件分块校验回复信息
	 * @param event
	 */
	public void parserCheckBulkRes(Event event) {
		try {
			HfProtocol.CheckBulkRes rs = HfProtocol.CheckBulkRes.parseFrom(((UploadFilePacketEvent) event)
					.getPacket().getBody());
			//同事圈
			if (rs.getResType() == UploadFileResType.SOCIAL_CLASS_COMMENT_PHOTO
					.value()) {
				if ((rs.getResult())) {
						Log.e(TAG, "CheckBulkRes:-----fnonce" + rs.getFnonce()
								+ "-----bulkId===" + rs.getBulkId()
								+ "-----ClientContext===" + rs.getClientContext());
							// 上次发送成功,开始发送下一块
							uploadMessagePhotoMap.get(rs.getClientContext()).setBulkConut(rs.getBulkId()+1L);
							// More blocks remain while their start is inside the file. With
							// bulkSize 1000 and 2500 bytes, an OK reply for block 1 gives 2000 <
							// 2500 and sends block 2; an OK reply for block 2 gives 3000 and stops
							// here, leaving completion to NotifyTransComplete.
							if ((rs.getBulkId() + 1L) * bulkSize < uploadMessagePhotoMap.get(rs.getClientContext()).getBulkSize()) {
							// Each following block starts at offset 0, and the stored long count
							// is converted to int through a string.
							transFileData(0, Integer.parseInt(String.valueOf(uploadMessagePhotoMap.get(Long.valueOf(rs.getClientContext())).getBulkConut())), rs.getFnonce(), rs.getClientContext());
							checkBulkReq(rs.getFnonce(), rs.getClientContext());
							}
					} else {
						Log.e(TAG,"上传失败了,需要重新传此块," + "-----ClientContext==="+ rs.getClientContext());
						// 上次发送失败,需要重发
						transFileData(0, Integer.parseInt(String.valueOf(uploadMessagePhotoMap.get(Long.valueOf(rs.getClientContext())).getBulkConut())), rs.getFnonce(), rs.getClientContext());
						checkBulkReq(rs.getFnonce(), rs.getClientContext());
					}
			}
		} catch(InvalidProtocolBufferException e){
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @Description 更新文件上传进度
	 * @param event
	 */
	public void NotifyTransStatus(Event event) {
		try {
			HfProtocol.NotifyTransStatus rs = HfProtocol.NotifyTransStatus.parseFrom(((UploadFilePacketEvent) event)
					.getPacket().getBody());
			//同事圈
			if (rs.getResType() == UploadFileResType.SOCIAL_CLASS_COMMENT_PHOTO
					.value()) {
				Log.e(TAG, "NotifyTransStatus:----fnonce..." + rs.getFnonce()
						+ "----bulkId..." + rs.getBulkId() + "----position..."
						+ rs.getPosition() + "----ClientContext..."
						+ rs.getClientContext());
				if (uploadMessagePhotoMap.containsKey(rs
						.getClientContext())) {
					Event e = new Event(Source.UPLOAD_COMMENT_PHOTO_PROGRESS);
					UploadInfoModel model = new UploadInfoModel();
					BigDecimal fileLength = new BigDecimal(Double
							.toString(uploadMessagePhotoMap.get(
									Long.valueOf(rs.getClientContext()))
									.getBulkSize()));
					BigDecimal mProgress = new BigDecimal(Double
							.toString((rs.getBulkId()*bulkSize + rs.getPosition())*100L));
					Log.e(TAG, "mProgress========="+mProgress+"fileLength==="+uploadMessagePhotoMap.get(Long.valueOf(rs.getClientContext())).getBulkSize());
					model.setClientContext(rs.getClientContext());
					// A zero file length skips the division, so the event carries no progress
					// value.
					if(fileLength.compareTo(BigDecimal.ZERO) != 0){
						model.setUploadProgress(mProgress.divide(fileLength,2,BigDecimal.ROUND_HALF_UP).doubleValue());
					}
					model.setAudienceType(uploadMessagePhotoMap.get(rs.getClientContext()).getAudienceType());
					model.setGroupType(uploadMessagePhotoMap.get(rs.getClientContext()).getGroupType());
					e.setObject(model);
					EventCenter.dispatch(e);
					}

			} 
		} catch(InvalidProtocolBufferException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * @Description 文件上传完成通知
	 * @param event
	 */
	@SuppressLint("UseValueOf")
	public void NotifyTransComplete(Event event) {
		try {
			HfProtocol.NotifyTransComplete rs = HfProtocol.NotifyTransComplete.parseFrom(((UploadFilePacketEvent) event)
					.getPacket().getBody());
			//同事圈
			if (rs.getResType() == UploadFileResType.SOCIAL_CLASS_COMMENT_PHOTO
					.value()) {
				Log.e(TAG, "NotifyTransComplete:----fnonce..." + rs.getFnonce()
						+ "----serverBatchId..." + rs.getServerBatchId()
						+ "----ResId..." + rs.getResId()
						+ "----ClientBatchId()..." + rs.getClientBatchId()
						+ "----ClientContext()..." + rs.getClientContext());
				Event event2 = new Event(Source.UPLOAD_COMMENT_PHOTO_COMPLETE);
			
				MsgItem item = uploadMessagePhotoMap.get(rs
						.getClientContext());
				// A notice for an id that is no longer queued is dropped, and no completion event
				// is sent.
				if (item == null) {
					return;
				}
				// The server's resource id replaces the item's content, so listeners of the
				// completion event receive it.
				item.setContent(String.valueOf(rs.getResId()));
				event2.setObject(item);
				// mSocketConnetion is dereferenced without a null check; it is set by the publish
				// response that started this upload.
				if(mSocketConnetion.isConnection()){
					// 图片发送完毕 不再需要重连上传服务器
					MyUserUtil.setNeedReconnection(false);
				}
				if (uploadMessagePhotoMap.containsKey(rs
						.getClientContext())) {
					Log.e(TAG, "uploadMessagePhotoMap,contextID=="+rs.getClientContext());
					uploadMessagePhotoMap.remove(Long.valueOf(rs
							.getClientContext()));
				}
				// The in-flight marker must be cleared before uploadFileReq below, or its guard
				// would return at once.
				sentList.clear();
				if(contextIdList.contains(rs.getClientContext())){
					// Long.valueOf makes the list remove the id by value, not by index.
					contextIdList.remove(Long.valueOf(rs.getClientContext()));
				}
				EventCenter.dispatch(event2);
				if(uploadMessagePhotoMap.size()!=0){
					// Starts the next queued photo with the same bnonce and socket; no new publish
					// request is made while bnonce is set.
					uploadFileReq();
				}
			}
		} catch(InvalidProtocolBufferException e){
			e.printStackTrace();
		}		
	}
	

	/**
	 * 初始化Socket
	 */
	private void initSocket() {
		// Failures and closes both call reconnection; closes also raise the upload network error
		// notice. A successful connection only logs here, and the upload continues from
		// uploadFileUpdate.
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
		// The first connection attempt is made through the same reconnection path that the
		// listener uses.
		reconnection();
	}

	/**
	 * 重连
	 */
	private synchronized void reconnection() {
		try {
			mSocketConnetion.reconnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 截取子数组
	private byte[] subBytes(byte[] src, int begin, int count) {
		byte[] bs = new byte[count];
		for (int i = begin; i < begin + count; i++)
			bs[i - begin] = src[i];
		return bs;
	}

	/**
	 * @Description 包大小根据网络 通用方法
	 * @return
	 */
	private int pieceSize() {
		// Returns 10 for network type 3, 15 for type 4 and 5 for any other value.
		int piece=5;
		int mobileNetWorkType = NetWorkUtil.getNetWorkType(HFApplication.getContext());
		switch (mobileNetWorkType) {
		case 3:
			piece=10;
			break;
		case 4:
			piece=15;
			break;
		default:
			piece=5;
			break;
		}
		return piece;
	}
	public void socketClose(){
		// The connection exists only after a successful publish response, so this is a no-op
		// before then.
		if(mSocketConnetion!=null){
			mSocketConnetion.closeSocket();;
		}
	}
	
}
