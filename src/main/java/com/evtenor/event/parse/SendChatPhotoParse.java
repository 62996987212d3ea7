/*
 * Uploads chat photos for one audience through a queue, a batch publish request and a
 * block-by-block transfer over a separate upload socket. publishChatPhotoReq queues an item and
 * asks for a batch. parserPublishClassPhotoRes takes the server's batch nonce and upload address,
 * opens or reuses the upload connection and calls uploadFileReq, which announces the file at the
 * head of the queue. parserUploadFileRes starts transFileData at the server's resume point and
 * follows with checkBulkReq; parserCheckBulkRes then moves on to the next block or resends the
 * rejected one. NotifyTransStatus reports progress, and NotifyTransComplete dispatches the
 * finished item, dequeues it and starts the next. The steps share bnonce, bulkSize, sentList and
 * the queue, and several MyUserUtil collections are shared across instances.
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
import com.evtenor.dao.model.AudienceType;
import com.evtenor.dao.model.GroupType;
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
 * Each instance keeps its own queue for one audience id. Its hashCode serves as the client batch
 * id and is also part of the keys put into MyUserUtil.chatParseMap.
 */
@SuppressLint({ "UseSparseArrays", "UseValueOf" })
public class SendChatPhotoParse implements EventUpdateListener,UploadFileEventUpdateListener
{
	
	private String TAG=getClass().getSimpleName();
	private UploadFileParse mUploadFileParse;
	private static String mStrDescribe = "";
	private int resType;
	// Server batch nonce from PublishPhotoRes. While it is empty, uploadFileReq publishes again
	// instead of uploading, and once set it is reused for every later file in the queue.
	private String bnonce;
	private String desc;
	private List<String> upLoadPhotos = new ArrayList<String>();// 上传图片
	private List<String> fileList=new ArrayList<String>();
	private int curBulkPos;
	// Block size from the latest UploadFileRes. It is used for block offsets, for the next-block
	// test and for progress, across all queued files.
	private int bulkSize;
	// Block index last passed to transFileData; here it only appears in checkBulkReq's log lines.
	private int bulkCount;
	// Assigned only after a successful PublishPhotoRes, so it stays null until then.
	private UploadFileSocketConnection mSocketConnetion;
	private static int reUpLoadCounts=0;
	private int index=0;
	// Delay in milliseconds between runs of runnable.
	private int TIME=1000;
	private List<Long> uploadBatchIdList=new ArrayList<Long>();
	private int clientBatchId;
	private boolean isMulti;
	private String audienceId="";
	// Queued items keyed by context id. On each item, bulkSize holds the whole file length,
	// bulkConut holds the current block index, and bulkByte and uploadBulkByte hold the per-block
	// send and hash buffers.
	private Map<Long,MsgItem> uploadMessagePhotoMap;
	// Holds the context id whose UploadFileReq has gone out. While it is non-empty, uploadFileReq
	// sends nothing; it is cleared on reconnect and on completion.
	private List<Long> sentList;
	// Queue order of context ids. Element 0 is the file that is published or uploaded next.
	private List<Long> contextIdList;
	// Handler() binds to the Looper of the thread that builds this object, so construction needs a
	// thread with a Looper.
	Handler handler = new Handler();  
	  
	  
    // Once posted, run schedules itself again on handler every TIME milliseconds, so it repeats
    // until it is removed from the handler.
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
	// Registers for the resend, reconnect and upload-connected events. The public parser methods
	// are called from outside with response events and are not invoked by this class.
	public SendChatPhotoParse(Context mContext,String audienceId)
	{
		EventCenter.addChatEventUpdateListener(Source.RESEND_FILE, this);
		UploadFileEventCenter.addEventUpdateListener(Source.RECONNECT_UPLOAD_SOCKET, this);
		UploadFileEventCenter.addChatEventUpdateListener(Source.CONNECTION_UPLOAD_SERVER_SUCCESSFUL, this);
		this.mUploadFileParse=UploadFileParse.getInstance(mContext);
		uploadMessagePhotoMap=new HashMap<Long, MsgItem>();
		this.sentList=new ArrayList<Long>();
		this.contextIdList=new ArrayList<Long>();
		this.audienceId=audienceId;
	}

	@Override
	public void update(Event event)
	{
		// An id that is still in uploadChatPhotoIdList means its publish went out but
		// uploadFileReq never ran for it, so the publish for the head item is repeated.
		if (event.getId() == Source.RESEND_FILE) 
		{
			Log.e(TAG, "登陆成功,我传吗............................."+"ii==="+audienceId);
			if(contextIdList.size()!=0&&uploadMessagePhotoMap.size()!=0)
			{
				if(MyUserUtil.uploadChatPhotoIdList.contains(new Integer(uploadMessagePhotoMap.get(contextIdList.get(0)).getContextId())))
				{
					publishChatPhotoReq(UploadFileResType.CHAT_PHOTO.value(), uploadMessagePhotoMap.get(contextIdList.get(0)),true);
				}
			}
			
		}
	}
	@Override
	public void uploadFileUpdate(Event event)
	{
		if(event.getId()==Source.CONNECTION_UPLOAD_SERVER_SUCCESSFUL)
		{
			// Clearing sentList lifts the guard in uploadFileReq so the head file is announced
			// again on the new connection. The server's reply then supplies the resume block and
			// position.
			sentList.clear();
			uploadFileReq();
			Log.e(TAG, "断网重连,我传吗............................."+"ii==="+audienceId);
		}
	}
	/*
	 * 发布聊天图片(发送广播)
	 */
	public void publishChatPhotoReq(int resType,MsgItem item,boolean count)
	{
		this.resType=resType;
		Log.e(TAG, "uploadMessagePhotoMap.size==="+uploadMessagePhotoMap.size()+item.getLocalUrl()+"ii==="+audienceId);
		// A request goes out when the queue was empty or when count forces it. Otherwise the item
		// is only queued, and NotifyTransComplete later reaches it through uploadFileReq.
		if(uploadMessagePhotoMap.size()==0||count)
		{
			HfProtocol.PublishPhotoReq.Builder builder=HfProtocol.PublishPhotoReq.newBuilder();
			// Context ids are keyed as long values. For a duplicate id the first queued item is
			// kept.
			if(!uploadMessagePhotoMap.containsKey(Long.parseLong(String.valueOf(item.getContextId()))))
			{
				uploadMessagePhotoMap.put(Long.parseLong(String.valueOf(item.getContextId())), item);
			}
			if(!contextIdList.contains(Long.parseLong(String.valueOf(item.getContextId()))))
			{
				contextIdList.add(Long.parseLong(String.valueOf(item.getContextId())));
			}				
			// Marks the publish as pending; uploadFileReq removes the id once the upload starts.
			if(!MyUserUtil.uploadChatPhotoIdList.contains(item.getContextId()))
			{
				MyUserUtil.uploadChatPhotoIdList.add(item.getContextId());
			}
			builder.setResType(resType);
			builder.setUserId(MyUserUtil.getUserId());//用户id
			// This instance's hashCode is sent as the client batch id, and PublishPhotoRes echoes
			// it back.
			builder.setClientBatchId(hashCode());//客户端批次id
			// NotifyTransComplete clears this flag again once a file finishes while the upload
			// socket is connected.
			MyUserUtil.setNeedReconnection(true);//需要重新连接服务器传文件的标志
			Packet packet = new Packet(ProtoIncPB.CMD_PublishPhotoReq);
			packet.setBody(builder.build().toByteArray());
			EventCenter.dispatch(new PacketEvent(packet));
			Log.e(TAG, "发出去了============="+item.getContextId()+"ii==="+audienceId);
		}
		else
		{
			if(!uploadMessagePhotoMap.containsKey(Long.parseLong(String.valueOf(item.getContextId()))))
			{
				uploadMessagePhotoMap.put(Long.parseLong(String.valueOf(item.getContextId())), item);
				if(!contextIdList.contains(Long.parseLong(String.valueOf(item.getContextId()))))
					contextIdList.add(Long.parseLong(String.valueOf(item.getContextId())));
			}
		}
		
	}

	/*
	 * 获取发布班级图片返回值
	 */
	@SuppressLint("UseValueOf")
	public void parserPublishClassPhotoRes(Event event)
	{
		try
		{
			HfProtocol.PublishPhotoRes res = HfProtocol.PublishPhotoRes.parseFrom(((PacketEvent) event)
					.getPacket().getBody());
			if(res.getResType()==UploadFileResType.CHAT_PHOTO.value())
			{
				Log.e(TAG, res.getResult()+"/.."+res.getClientBatchId()+"-----"+res.getBnonce()+"type---"+res.getUploadServer().getType()+"addr---"+res.getUploadServer().getAddr()+"maxConnection---"+res.getUploadServer().getMaxConnection()+"ii==="+audienceId);
				// The local clientBatchId shadows the field and only fills the model.
				int clientBatchId=res.getClientBatchId();	
				bnonce=res.getBnonce();	
				PublishPhotoModel model=new PublishPhotoModel();
				model.setClientBatchId(clientBatchId);//客户端批次Id
				model.setBnonce(bnonce); //服务器批次Id
				if(res.getResult())		
				{					
					PublishPhotoModel.UploadServerInfo info=model.new UploadServerInfo();		
					info.setType(res.getUploadServer().getType());
					info.setAddr(res.getUploadServer().getAddr());
					info.setMaxConnection(res.getUploadServer().getMaxConnection());
					model.setUploadServer(info);
					// Splits the address at the last colon, so "host:8600" gives host "host" and
					// port 8600. With no colon, substring(0, -1) throws and the outer catch only
					// prints it.
					String host=info.getAddr().substring(0, info.getAddr().lastIndexOf(":"));
					int port=Integer.parseInt(info.getAddr().substring(info.getAddr().lastIndexOf(":")+1, info.getAddr().length()));
					MyUserUtil.setUploadFileHost(host);
					MyUserUtil.setUploadFilePort(port);
					// The connection comes from getInstance for this host and port; when it is not
					// yet connected, initSocket starts it and the upload begins later through
					// uploadFileUpdate.
					mSocketConnetion = UploadFileSocketConnection.getInstance(host, port);//开启新的socket连接通道
					Log.e(TAG, "host=="+host+"port=="+port);
					if(!mSocketConnetion.isConnection())//是否是连接状态
					{	
						this.initSocket();//初始化连接
					}
					else//已经有连接通道了
					{
						Log.e(TAG, "链接之前就存在了,直接发就行ii==="+audienceId);
						uploadFileReq();
					}
				}
				else
				{
					// On a refused publish the server's error text is shown as a toast and nothing
					// is uploaded.
					T.showShort(HFApplication.getContext(), res.getErrorInfo());
				}			
			}		
		} catch (Exception e)
		{
			// Any failure, including a parse error or a malformed address, is printed and the
			// queue is left as it was.
			e.printStackTrace();
		}
		
		
	}
	/*
	 * 发送上传文件请求(失败之后重新传的也在这里)
	 */
	@SuppressLint("DefaultLocale")
	private void uploadFileReq()
	{
		Log.e(TAG, "sentList.size===="+sentList.size()+"uploadMessagePhotoMap.size()==="+uploadMessagePhotoMap.size()+"ii==="+audienceId); 	
		if(contextIdList.size()!=0)
		{
			// Removing the head's id marks its publish as answered, so a later RESEND_FILE does
			// not publish it again. Wrapping in Integer selects List.remove(Object) rather than
			// remove by index.
			if(MyUserUtil.uploadChatPhotoIdList.contains(uploadMessagePhotoMap.get(contextIdList.get(0)).getContextId()))
			{
				MyUserUtil.uploadChatPhotoIdList.remove(new Integer(uploadMessagePhotoMap.get(contextIdList.get(0)).getContextId()));
			}
			
		}
		if(uploadMessagePhotoMap.size()!=0&&sentList.size()==0)
		{
		
			HfProtocol.UploadFileReq.Builder builder=HfProtocol.UploadFileReq.newBuilder();		
			MsgItem item=uploadMessagePhotoMap.get(contextIdList.get(0));
			// Without a batch nonce the head item is published again with count forced to true.
			if(TextUtils.isEmpty(bnonce))
			{
				publishChatPhotoReq(UploadFileResType.CHAT_PHOTO.value(), uploadMessagePhotoMap.get(contextIdList.get(0)),true);
			}
			else
			{
				// An empty local path sends nothing, and the item stays at the head of the queue.
				if(!TextUtils.isEmpty(item.getLocalUrl()))
				{
					if(!sentList.contains(Long.parseLong(String.valueOf(item.getContextId()))))
						sentList.add(Long.parseLong(String.valueOf(item.getContextId())));
					// The key concatenates the decimal strings: context id 12 and hashCode 345
					// give "12345".
					String key=String.valueOf(item.getContextId())+String.valueOf(this.hashCode());					
					if(!MyUserUtil.chatParseMap.containsKey(key))
						MyUserUtil.chatParseMap.put(key, this.hashCode());
					builder.setUserId(MyUserUtil.getUserId());//用户id
					builder.setBnonce(bnonce);//服务器批次id
					builder.setClientContext(Long.parseLong(String.valueOf(item.getContextId()))); //客户端上下文id	
					HfProtocol.UploadFileReq.FileInfo.Builder fileBuilder=builder.getFileBuilder();			
					Log.e(TAG, "photoLocal==="+item.getLocalUrl());
					File file = new File(item.getLocalUrl());	
					// The digest covers the whole file; algorithm value 1 marks it as MD5.
					fileBuilder.setDigest(MD5.getMD5String(UploadFileUtil.readFile(item.getLocalUrl())));
					fileBuilder.setAlgorithm(1); //是为md5;
					// The file length must fit an int, because parseInt throws
					// NumberFormatException above Integer.MAX_VALUE and nothing here catches it.
					int length = Integer.parseInt(String.valueOf(file.length()));
					// The item's bulkSize is set to the whole file length, which later steps read
					// as the file size.
					uploadMessagePhotoMap.get(Long.parseLong(String.valueOf(item.getContextId()))).setBulkSize(length);	
					// The format is the lowercased text after the last dot: "IMG_01.JPG" gives
					// "jpg", and a name with no dot yields the whole name.
					fileBuilder.setFormat(file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase());//格式
					fileBuilder.setLength(length);//长度
					builder.setFile(fileBuilder);	
					Log.e(TAG, "UploadFileReq:---Format===" + file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length())
							+ "----Length..." + file.length() + "b"+"---ContextId==="+item.getContextId());
					UploadFilePacket packet = new UploadFilePacket(ProtoIncPB.CMD_UploadFileReq);// 上传文件
					packet.setBody(builder.build().toByteArray());
					UploadFileEventCenter.dispatch(new UploadFilePacketEvent(packet));
				}
			}		
		}		
		
	}
	/*
	 * 获取上传文件返回值
	 */
	public void parserUploadFileRes(Event event)
	{
		UploadFilePacketEvent packetEvent = (UploadFilePacketEvent) event;
		HfProtocol.UploadFileRes res;
		try
		{
			res = HfProtocol.UploadFileRes.parseFrom(packetEvent
					.getPacket().getBody());
			if(res.getResType()==UploadFileResType.CHAT_PHOTO.value())
			{
				Log.e(TAG, "UploadFileRes:----fnonce..."
						+ res.getFnonce() + "----bulkSize..."
						+ res.getBulkSize() + "----CurBulk..."
						+ res.getStatus().getCurBulk() + "----curBulkPos..."
						+ res.getStatus().getCurBulkPos() + "----getResult..."
						+ res.getResult()+"---ClientContext===" +res.getClientContext());					
				// Only a result of 1 continues the upload; other values are logged and dropped.
				if (res.getResult() == 1)
				{        
					String fnonce=res.getFnonce();  //文件全局唯一标识		
					bulkSize=res.getBulkSize();   //文件块大小
					long clientContext=res.getClientContext();
					FileStatusModel model=new FileStatusModel();
					model.setCurBulk(res.getStatus().getCurBulk());//目前已上传文件块个数             
					model.setCurBulkPosition(res.getStatus().getCurBulkPos());//目前已上传文件块个数文件偏移
					// The server's position is compared with the file length. Below it, the
					// current block is sent from that position; equal to it, as with a zero-length
					// file at position 0, only the block check is sent.
					if(model.getCurBulkPosition()<uploadMessagePhotoMap.get(res.getClientContext()).getBulkSize())
					{
						Log.e(TAG, "位移小于文件大小,uploadMessagePhotoMap.size==="+uploadMessagePhotoMap.size());
						for(Long key:uploadMessagePhotoMap.keySet())
						{
							long keyValue=key;
							Log.e(TAG, "uploadMessagePhotoMap的key==="+keyValue);
						}
						try
						{
							// The block index and fnonce are stored on the item first, because
							// checkBulkReq and the retry path in parserCheckBulkRes read them back
							// from there.
							uploadMessagePhotoMap.get(clientContext).setBulkConut(res.getStatus().getCurBulk());
							uploadMessagePhotoMap.get(clientContext).setFnonce(res.getFnonce());
							this.transFileData(model.getCurBulkPosition(), res.getStatus().getCurBulk(),fnonce,clientContext);
							this.checkBulkReq(fnonce,clientContext);
						} catch (Exception e2)
						{
							e2.printStackTrace();
						}
					}
					else if(model.getCurBulkPosition()==uploadMessagePhotoMap.get(Long.valueOf(res.getClientContext())).getBulkSize())//等于文件大小,长度为空的快
					{				
						// Here uploadBulkByte is empty, so checkBulkReq hashes the whole file.
						this.checkBulkReq(fnonce,clientContext);
					}
				}
			}							
		} catch (InvalidProtocolBufferException e2)
		{
			e2.printStackTrace();
		}
	
	}
	/*
	 * 传输文件数据
	 */
	private void transFileData(int bulkPosition,int bulkCount,String fnonce,long clientContext) throws Exception
	{	
		Log.e(TAG, "传输数据");
		this.bulkCount=bulkCount;
		String photoPath=uploadMessagePhotoMap.get(clientContext).getLocalUrl();//获取上传文件的地址
		InputStream inStream;
		InputStream bulkStream;
		// Two streams are opened: inStream supplies the bytes to send from the resume offset, and
		// bulkStream reads the whole block for the MD5 that checkBulkReq sends.
		inStream =new FileInputStream(photoPath);
		bulkStream =new FileInputStream(photoPath);            
		// The test asks whether the file holds more than one block from this block's start. With
		// file length 250000, bulkSize 100000 and position 20000: block 1 leaves 150000, so 80000
		// bytes are sent and 100000 are hashed; block 2 leaves 50000, so the last-block branch
		// runs.
		InputStream inStream2;
        //文件剩余长度大于本块剩余长度时,只读取本块
            if (bulkSize < uploadMessagePhotoMap.get(clientContext).getBulkSize()- bulkSize * bulkCount)
            {
            	// The send stream starts at the block start plus the in-block resume offset, while
            	// the hash stream starts at the block start.
            	inStream.skip(bulkSize * bulkCount + bulkPosition);
            	bulkStream.skip(bulkSize * bulkCount);
            	uploadMessagePhotoMap.get(clientContext).setBulkByte(new byte[bulkSize- bulkPosition]);
            	uploadMessagePhotoMap.get(clientContext).setUploadBulkByte(new byte[bulkSize]);	
            	inStream.read(uploadMessagePhotoMap.get(clientContext).getBulkByte());
            	bulkStream.read(uploadMessagePhotoMap.get(clientContext).getUploadBulkByte());
            	// Pieces are read from the in-memory copy of the remaining block bytes.
            	inStream2=UploadFileUtil.byte2Input(uploadMessagePhotoMap.get(clientContext).getBulkByte());
            }
            else
            {
                // This is the last block of a file that has more than one block, so both buffers
                // are sized by available(), the bytes left in the file after the skip.
                if(bulkCount!=0)      
                {
                	inStream.skip(bulkSize * bulkCount + bulkPosition);
                	bulkStream.skip(bulkSize * bulkCount);
                	uploadMessagePhotoMap.get(clientContext).setBulkByte(new byte[inStream.available()]);
                	uploadMessagePhotoMap.get(clientContext).setUploadBulkByte(new byte[bulkStream.available()]);
                	inStream.read(uploadMessagePhotoMap.get(clientContext).getBulkByte());
                	bulkStream.read(uploadMessagePhotoMap.get(clientContext).getUploadBulkByte());
            		inStream2=UploadFileUtil.byte2Input(uploadMessagePhotoMap.get(clientContext).getBulkByte());
                }
                else
                {
                    // A file that fits in block 0 is streamed straight from the file.
                    // uploadBulkByte is not filled here, so checkBulkReq hashes the whole file,
                    // which is that single block.
                    inStream.skip(bulkPosition);
                    inStream2=inStream;
                    
                }
            }
       
        // Data goes out in pieces of 5120 bytes.
        byte[] buffer = new byte[1024*5];  
        Log.e(TAG, bulkPosition+"====bulkPosition--文件剩余长度==="+(uploadMessagePhotoMap.get(clientContext).getBulkSize()-bulkSize*bulkCount)+"---文件位移==="+bulkSize*bulkCount);
        int read;  
        // For example, 80000 bytes give 15 full pieces, 76800 bytes in all, then one 3200-byte
        // piece, with offsets 20000, 25120 and so on.
        while ((read = inStream2.read(buffer)) != -1)   
        {     
        	Log.e(TAG, "本次可读取的长度为==="+read);
    		HfProtocol.TransFileData.Builder builder=HfProtocol.TransFileData.newBuilder();
    		builder.setFnonce(fnonce);//文件全局唯一标识
    		builder.setBulkId(bulkCount);//文件块序号
    		// The offset is relative to the block start, not to the file.
    		builder.setBulkOffset(bulkPosition);//文件块偏移 
    		builder.setPieceSize(read);//数据块数量   
    		
    		
    		// The piece CRC field is sent as the constant 1.
    		builder.setPieceCrc(1);
			  
            // A full read sends the buffer as it is; a shorter read is copied to read bytes so no
            // stale tail bytes from the previous piece are sent.
            if (read == 5120)//非最后一块
    		{
    			builder.setData(ByteString.copyFrom(buffer));
    			Log.e(TAG, "transFileData:----uploadLength..." + bulkPosition
    					+ "----fileByte.length..."+ buffer.length + "下次可读取的长度为===" +
    					inStream2.available()+"---fnonce==="+fnonce);
    		}
    		else//最后一块
    		{
                byte[] fileByte=new byte[read];
                fileByte=this.subBytes(buffer, 0, read);
                builder.setData(ByteString.copyFrom(fileByte));
    			Log.e(TAG, "transFileData:----uploadLength..." + bulkPosition
    					+ "----fileByte.length..."+ fileByte.length + "下次可读取的长度为===" +
    					inStream2.available()+"---fnonce==="+fnonce);
    				}     		 	
				// Advancing bulkPosition gives the next piece's offset within the block.
				bulkPosition+=read;		
    		UploadFilePacket packet=new UploadFilePacket(ProtoIncPB.CMD_TransFileData);       		
    		packet.setBody(builder.build().toByteArray());
    		UploadFileEventCenter.dispatch(new UploadFilePacketEvent(packet));
        }     	
        inStream.close();
        bulkStream.close();
        inStream2.close();
        
	}
	/*
	 * 提交文件块(实为md5验证）
	 */
	private void checkBulkReq(String fnonce,long clientContext)
	{
		UploadFilePacket uploadPacket;
		HfProtocol.CheckBulkReq.Builder builder= HfProtocol.CheckBulkReq.newBuilder();
		builder.setFnonce(fnonce);//文件全局唯一标识
		// The block id is taken from the item, where parserUploadFileRes and parserCheckBulkRes
		// store it.
		builder.setBulkId(uploadMessagePhotoMap.get(clientContext).getBulkConut());//文件块序号
		
		try
		{
			// A filled uploadBulkByte means transFileData read a full or last block from
			// bulkStream; otherwise the whole file stands in for the block.
			if(uploadMessagePhotoMap.get(clientContext).getUploadBulkByte()!=null&&uploadMessagePhotoMap.get(clientContext).getUploadBulkByte().length!=0)//md5值为空长度为0的快
			{
				builder.setBulkSize(uploadMessagePhotoMap.get(clientContext).getUploadBulkByte().length);
				builder.setMd5Result(MD5.getMD5String(uploadMessagePhotoMap.get(clientContext).getUploadBulkByte()));
				Log.e(TAG, "CheckBulkReq:----fnonce=="+fnonce+"-----BulkId=="+bulkCount+"----bulkByte----BulkSize==="+uploadMessagePhotoMap.get(clientContext).getUploadBulkByte().length+"-----clientContext=="+clientContext);
			}
			else
			{
				// This reads the whole file, which matches the block only when the file is a
				// single block.
				byte[] locBulkSize= UploadFileUtil.readStream(new FileInputStream(uploadMessagePhotoMap.get(clientContext).getLocalUrl()));
				builder.setBulkSize(uploadMessagePhotoMap.get(clientContext).getBulkSize());
				builder.setMd5Result(MD5.getMD5String(locBulkSize));
				Log.e(TAG, "CheckBulkReq:----fnonce=="+fnonce+"-----BulkId=="+bulkCount+"----locBulkSize----BulkSize==="+uploadMessagePhotoMap.get(clientContext).getBulkSize()+"-----clientContext=="+clientContext);
			}
			// Both buffers are reset to empty arrays so a later check cannot hash a previous
			// block's bytes.
			uploadMessagePhotoMap.get(clientContext).setBulkByte(new byte[0]);
			uploadMessagePhotoMap.get(clientContext).setUploadBulkByte(new byte[0]);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// The check is dispatched even when hashing threw, in which case the builder holds no MD5
		// result.
		uploadPacket=new UploadFilePacket(ProtoIncPB.CMD_CheckBulkReq);       		
		uploadPacket.setBody(builder.build().toByteArray());
		UploadFileEventCenter.dispatch(new UploadFilePacketEvent(uploadPacket));
	}
	/*
	 * 获取提交文件块(实为md5验证）返回值
	 */
	public void parserCheckBulkRes(Event event)
	{
		try
		{
			HfProtocol.CheckBulkRes res= HfProtocol.CheckBulkRes.parseFrom(((UploadFilePacketEvent) event)
					.getPacket().getBody());
			if(res.getResType()==UploadFileResType.CHAT_PHOTO.value())
			{
				if(res.getResult())//成功
				{
					Log.e(TAG, "CheckBulkRes:-----fnonce"+res.getFnonce()+"-----bulkId==="+res.getBulkId()+"-----ClientContext==="+res.getClientContext());
					// On success the item's block index moves to the next block.
					uploadMessagePhotoMap.get(res.getClientContext()).setBulkConut(res.getBulkId()+1L);
					// Another block is sent only while its start lies inside the file. With
					// bulkSize 100000 and file length 250000, bulkId 0 and 1 continue, while
					// bulkId 2 gives 300000 and stops to wait for NotifyTransComplete.
					if ((res.getBulkId() + 1L) * bulkSize < uploadMessagePhotoMap.get(res.getClientContext()).getBulkSize()) {
					this.transFileData(0, Integer.parseInt(String.valueOf(uploadMessagePhotoMap.get(Long.valueOf(res.getClientContext())).getBulkConut())), res.getFnonce(),res.getClientContext());
					this.checkBulkReq(res.getFnonce(), res.getClientContext());
					}
				}
				else
				{
					Log.e(TAG, "上传失败了,需要重新传此块,-----ClientContext==="+res.getClientContext());
					// The stored bulkConut is not advanced on failure, so the same block is sent
					// again from offset 0.
					this.transFileData(0, Integer.parseInt(String.valueOf(uploadMessagePhotoMap.get(Long.valueOf(res.getClientContext())).getBulkConut())), res.getFnonce(),res.getClientContext());
					this.checkBulkReq(res.getFnonce(), res.getClientContext());
				}
			}	
		} catch (InvalidProtocolBufferException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
		
	}
	/*
	 * 获取服务器通知进度
	 */
	public void NotifyTransStatus(Event event)
	{
		try
		{
			HfProtocol.NotifyTransStatus res= HfProtocol.NotifyTransStatus.parseFrom(((UploadFilePacketEvent) event)
					.getPacket().getBody());
			if(res.getResType()==UploadFileResType.CHAT_PHOTO.value())
			{
				Log.e(TAG, "NotifyTransStatus:----fnonce..."+res.getFnonce()+"----bulkId..."+res.getBulkId()+"----position..."+res.getPosition()+"----ClientContext..."+res.getClientContext());
				// Only context ids queued in this instance produce progress events.
				if(uploadMessagePhotoMap.containsKey(res.getClientContext()))
				{
					Event event1 = new Event(Source.UPLOAD_CHAT_PHOTO_PROGRESS);			
					UploadInfoModel model=new UploadInfoModel();	
					BigDecimal fileSize = new BigDecimal(Double.toString(uploadMessagePhotoMap.get(Long.valueOf(res.getClientContext())).getBulkSize()));
					// Progress is bytes done times 100 over the file length: bulkId 1, bulkSize
					// 100000 and position 25000 give 12500000 / 250000 = 50.00, rounded half-up to
					// two places.
					BigDecimal mProgress = new BigDecimal(Double.toString((res.getBulkId()*bulkSize+res.getPosition())*100L));
					Log.e(TAG, "mProgress========="+mProgress+"fileLength==="+uploadMessagePhotoMap.get(Long.valueOf(res.getClientContext())).getBulkSize());
					model.setClientContext(res.getClientContext());

					// For a zero-length file the progress value is left unset.
					if(fileSize.compareTo(BigDecimal.ZERO) != 0) 
					{
						model.setUploadProgress(mProgress.divide(fileSize,2, BigDecimal.ROUND_HALF_UP).doubleValue());
				    }
					// The audience and group type let listeners route the progress to the right
					// chat.
					model.setAudienceType(uploadMessagePhotoMap.get(res.getClientContext()).getAudienceType());
					model.setGroupType(uploadMessagePhotoMap.get(res.getClientContext()).getGroupType());
					event1.setObject(model);
					EventCenter.dispatch(event1);
				}	
					
			}	
		} catch (InvalidProtocolBufferException e)
		{
			e.printStackTrace();
		}
			
	}
	/*
	 * 获取传输完成通知
	 */
	@SuppressLint("UseValueOf")
	public void NotifyTransComplete(Event event)
	{
		try
		{
			HfProtocol.NotifyTransComplete res= HfProtocol.NotifyTransComplete.parseFrom(((UploadFilePacketEvent) event)
					.getPacket().getBody());
			if(res.getResType()==UploadFileResType.CHAT_PHOTO.value())
			{
				Log.e(TAG, "NotifyTransComplete:----fnonce..."+res.getFnonce()+"----serverBatchId..."+res.getServerBatchId()+"----ResId..."+res.getResId()+"----ClientBatchId()..."+res.getClientBatchId()+"----ClientContext()..."+res.getClientContext());
				
				// The finished item goes out with its content replaced by the server's resource
				// id. A completion for a context with no map entry is dropped.
				if(!uploadMessagePhotoMap.containsKey(res.getClientContext()))
					return;
				Event event1 = new Event(Source.UPLOAD_CHAT_PHOTO_COMPLETE);
				MsgItem item=uploadMessagePhotoMap.get(res.getClientContext());
				item.setContent(String.valueOf(res.getResId()));
				event1.setObject(item);
				EventCenter.dispatch(event1);
				// The reconnect flag set in publishChatPhotoReq is cleared only when the upload
				// socket is still connected.
				if(mSocketConnetion.isConnection())
					MyUserUtil.setNeedReconnection(false);
				if(uploadMessagePhotoMap.containsKey(res.getClientContext()))
				{
					Log.e(TAG, "uploadMessagePhotoMap,contextID=="+res.getClientContext());
					// Mixed groups keep progress in chatProgressMixMap and all other chats in
					// chatProgressMsgMap, so the finished id is removed from the map that matches.
					if(uploadMessagePhotoMap.get(res.getClientContext()).getAudienceType()==AudienceType.GROUP&&uploadMessagePhotoMap.get(res.getClientContext()).getGroupType()==GroupType.MIX)
					{
						if(MyUserUtil.chatProgressMixMap.containsKey(res.getClientContext()))
							MyUserUtil.chatProgressMixMap.remove(new Long(res.getClientContext()));
					}
					else
					{
						if(MyUserUtil.chatProgressMsgMap.containsKey(res.getClientContext()))
							MyUserUtil.chatProgressMsgMap.remove(new Long(res.getClientContext()));
					}
					
					uploadMessagePhotoMap.remove(Long.valueOf(res.getClientContext()));
				}
				// Clearing sentList lets uploadFileReq announce the next file right away.
				sentList.clear();
				if(contextIdList.contains(res.getClientContext()))
					contextIdList.remove(Long.valueOf(res.getClientContext()));
				// bnonce is kept, so the next queued file is uploaded under the same batch without
				// a new publish.
				if(uploadMessagePhotoMap.size()!=0)
				{
					uploadFileReq();
				}							
			}
			
			
		} catch (InvalidProtocolBufferException e)
		{
			e.printStackTrace();
		}	
	}

	/*
	 * 初始化socket
	 */
	private void initSocket()
	{	
		// Each close or failed reconnect triggers another reconnection. A successful connection is
		// only logged here; the upload resumes through uploadFileUpdate.
		mSocketConnetion.setConnectionListener(new ConnectionListener()
		{
			@Override
			public void connectionSuccessful()
			{
				Log.e(TAG, "连接成功");
			}
			@Override
			public void reconnectionFailed(Exception e)
			{
				Log.e(TAG, "连接失败");
				reconnection();
			}
			@Override
			public void reconnectingIn()
			{
				Log.e(TAG, "重连中");
			}
			@Override
			public void connectionClosedOnError(Exception e)
			{		
				Log.e(TAG, "connectionClosedOnError");
				HfEvent.upLoadNetErrorNotify();
		
				reconnection();		
			}
			@Override
			public void connectionClosed()
			{
				Log.e(TAG, "connectionClosed");
				HfEvent.upLoadNetErrorNotify();
				reconnection();
			}
		});
		// Starts the first connection attempt after the listener is in place.
		reconnection();
	}
	// Synchronized because listener callbacks and initSocket can both call it; exceptions are
	// printed and not retried here.
	private synchronized void reconnection()
	{
		try
		{
			mSocketConnetion.reconnection();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}	
	// Copies count bytes from src starting at begin, so src must hold at least begin + count
	// bytes: subBytes(buf, 0, 3200) returns the first 3200 bytes.
	private byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        for (int i=begin; i<begin+count; i++) bs[i-begin] = src[i];
        return bs;
   }
	// Maps the network type from NetWorkUtil to a size: types 1, 2 and any unlisted value give 5,
	// type 3 gives 10, and type 4 gives 15.
	private int pieceSize()
	{
		int size=0;
		switch (NetWorkUtil.getNetWorkType(HFApplication.getContext()))
		{
			case 1:
				size=5;
				break;
			case 2:
				size=5;
				break;
			case 3:
				size=10;
				break;
			case 4:
				size=15;
				break;
			default:
				size=5;
				break;
		}
		return size;
	}

}
