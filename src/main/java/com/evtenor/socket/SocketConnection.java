/*
 * Keeps one process-wide TCP connection to a server and tears it down and rebuilds it on request.
 * Connect opens the socket, builds a PacketWriter and PacketReader over buffered socket streams,
 * and on any error sleeps and calls reconnection, which runs shutdown and then Connect on a daemon
 * thread. Request events subscribed in the constructor reach update, which forwards them to the
 * Client singleton rather than writing them here. sendPacket and the calculateTimeOut loop share
 * timer and isHasSend: each send zeroes the counter, and once anything has been sent, ten seconds
 * without another send raise connectionClosed.
 */
package com.evtenor.socket;

import android.util.Log;

import cn.velvodex.protocol.ProtoIncPB;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.netty.client.Client;
import com.evtenor.socket.exception.SocketError;
import com.evtenor.socket.exception.SocketException;
import com.evtenor.utils.sp.SharedPrefConstant;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * socket通信核心
 * @category 主要处理socket连接、重连
 *
 */
public class SocketConnection implements EventUpdateListener , SharedPrefConstant{

	private final String TAG = this.getClass().getSimpleName();
	private String host;//地址
	private int port;//端口
	/**
	 * Set true only by Connect once a writer exists; cleared by shutdown and by a failed
	 * initConnection. sendPacket uses it to choose between writing and starting a reconnect.
	 */
	private boolean isConnection;
	
	/**
	 * Must be set through setConnectionListener before Connect; if it is null, the first call
	 * inside Connect throws and is handled like a failed attempt.
	 */
	protected ConnectionListener mConListener;//socketConnection接口监听
	/**
	 * mReader and mWriter are opened by initReaderAndWriter and are closed and nulled by shutdown
	 * or by a failed initConnection.
	 */
	protected BufferedInputStream mReader = null;//读
	protected BufferedOutputStream mWriter = null;//写
	private PacketReader mPacketReader;//读包监听
	private PacketWriter mPacketWriter;//写包监听
    
	/**
	 * reconnectionThread is checked so that reconnects never overlap; timeOutThread runs
	 * calculateTimeOut.
	 */
	private Thread reconnectionThread,timeOutThread;//socket连接线程
	/**
	 * Seconds counted by calculateTimeOut since the last sendPacket; at 10 or more,
	 * connectionClosed is raised each second.
	 */
	private int timer;//连接计数器
	/**
	 * Milliseconds Connect waits after a failed attempt before calling reconnection.
	 */
	private final int connectInterval=4000;//重连间隔
	/**
	 * Stays false until the first sendPacket; while it is false, the timeout counter is held at
	 * zero.
	 */
	private boolean isHasSend = false;//用来设置心跳连接的，发送命令的时候
	private boolean isTestServer = false;//使用时用false; 测试用true
	
	private static SocketConnection mInstance = null;
	
	private SocketConnection() {
		addAddEventListener();
	}
	
	/**
	 * Double-checked creation: the outer test skips the lock once the instance exists, and the
	 * inner test stops two threads that both saw null from each building one, which would register
	 * every listener twice.
	 */
	public static SocketConnection getInstance()
	{
		if(mInstance == null)
		{
			synchronized (SocketConnection.class) {
				if(mInstance == null)
				{
					mInstance = new SocketConnection();
				}
			}
		}
          return mInstance;          
    }

	/**
	 * @category 创建socket连接
	 * @throws SocketException
	 */
	public synchronized void Connect()
			throws SocketException 
	{
		// Synchronized on the same instance as reconnection, so a reconnect request waits while an
		// attempt runs. A new Socket is built on every attempt because a Socket cannot be
		// connected again once it is closed.
		InetSocketAddress socketAddress = new InetSocketAddress(host,port);
		Socket socket = new Socket();
		
	    try{   
	    	mConListener.reconnectingIn();
	    	// Blocks for at most 5000 ms; a timeout or refusal goes to the catch below.
	    	socket.connect(socketAddress, 5 * 1000);
	    	Log.e(TAG, "正在连接的服务器"+host+"端口"+port+"--socketAddress--"+socketAddress);
	    	if(socket!=null && !socket.isClosed() && socket.isConnected())
	    	{
	    		  // Fires before initConnection, so listener code runs while the reader and writer
	    		  // are not yet built.
	    		  mConListener.connectionSuccessful();	
	    		  initConnection(socket);
	    		  // initConnection leaves mPacketWriter null whenever it fails, so this test is
	    		  // how Connect learns whether setup worked; without it a half-built connection
	    		  // would be marked live.
	    		  if (mPacketWriter != null) {
	    			  isConnection = true;
	    		  } else {
	    			  // Setup failed: isConnection was already cleared by initConnection, and the
	    			  // socket is closed here so it is not left open.
	    			  try {
	    				  socket.close();
	    			  } catch (IOException ignore) {
	    			  }
	    		  }
	    	}
			   
        }
       catch(Exception e)
       {
    	   // Any failure, including a null listener, closes the socket, waits connectInterval
    	   // (4000 ms) and then calls reconnection. Because this thread already holds the instance
    	   // lock, the synchronized reconnection is re-entered rather than blocked.
    	   try {
    		   socket.close();
    	   } catch (IOException ignore) {
    	   }
    	   Log.e(TAG, "再次连接");
    	   try {
    		   	Thread.sleep(connectInterval);
    		    reconnection();
    	   } catch (InterruptedException e1) {
    		   // If the wait is interrupted, reconnection is not called.
    		   e1.printStackTrace();
    	   }
           e.printStackTrace();
       }
	}

	/**
	 * connection判断
	 */
	public boolean isConnection() {
		return isConnection;
	}

	/**
	 * Overrides the flag directly; sendPacket then writes or reconnects based on this value
	 * without checking the socket.
	 */
	public void setConnection(boolean isConnection) {
		this.isConnection = isConnection;
	}
	
	/**
	 * connection接口
	 */
	public void setConnectionListener(ConnectionListener cListener)
	{
		mConListener = cListener;
	}
	
	/**
	 * @category 发送包数据
	 * @param packet
	 */
	public void sendPacket(final Packet packet)
	{
		// While the flag is set, the packet goes straight to the current writer; otherwise the
		// packet is not sent and a background reconnect is started instead.
		if(isConnection)
		{
		  // Copied to a local because shutdown on another thread may null the field between the
		  // check and the call.
		  PacketWriter writer = mPacketWriter;
		  if(packet!=null && writer!=null)
		  {
			  writer.sendPacket(packet);
			  // Records that traffic exists and restarts the idle count, so calculateTimeOut
			  // measures the seconds since this send.
			  isHasSend = true;
			  timer = 0;
		  }
		}
		else
		{
			// 重新连接socket服务器
			Log.e(TAG, "重新连接服务器！");
			// reconnection is synchronized with Connect, which can hold the lock through a 5 s
			// connect and a 4 s wait, so calling it from a new thread keeps the caller from
			// blocking.
			new Thread(new Runnable() {
				public void run() {
					try {
						reconnection();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

    /**
     * Sets up the this connection
     * @param socket Socket
     */
    private void initConnection(Socket socket) {
    	
    	// The locals start as the previous reader and writer, so if a constructor below throws,
    	// the catch shuts down the old instances as well.
    	PacketReader reader = mPacketReader;
    	PacketWriter writer = mPacketWriter;
    	try{		    	
    		  // Order: build both with this, open the socket streams, init both, then start both;
    		  // a throw at any step jumps to the cleanup below.
    		  writer = this.mPacketWriter = new PacketWriter(this);
    	      reader = this.mPacketReader = new PacketReader(this);
              initReaderAndWriter(socket);

              writer.init();
        	  reader.init();
              //writer/reader not null
              writer.startup();
              reader.startup();
    	} catch (Exception e){
    		//创建writer/reader 异常，shutdown writer/reader
    		if (writer != null) {
    			// 关闭写包线程
    			try {
					// Each shutdown or close has its own try, so one failing step does not skip
					// the rest; both field and local are nulled, which is what Connect checks
					// afterwards.
					writer.shutdown();
				} catch (Throwable ignore) {
				}
    			writer = mPacketWriter = null;
    		}
			
    		if (reader != null) {
    			// 关闭读包线程
    			try {
					reader.shutdown();
				} catch (Throwable ignore) {
				}
    			reader = mPacketReader = null;
    		}
			
			if (mReader != null) {
				// 关闭 reader
				try {
					mReader.close();
				} catch (Throwable ignore) {
				}
				mReader = null;
			}

			if (mWriter != null) {
				// 关闭 writer
				try {
					mWriter.close();
				} catch (Throwable ignore) {
				}
				mWriter = null;
			}
    		
    		// Marks the connection down; Connect then closes the socket.
    		isConnection = false;
    	}
    }

    /**
     * A first failure of any kind is printed and both streams are requested once more. An
     * IOException from that retry becomes a SocketException with remote_server_error, while other
     * exceptions pass through unchanged.
     */
    private void initReaderAndWriter(Socket socket) throws SocketException {
        try {
            try {
                mReader = new BufferedInputStream(socket.getInputStream());
                mWriter = new BufferedOutputStream(socket.getOutputStream());
                
            } catch (Exception e){
            	e.printStackTrace();
            	 mReader = new BufferedInputStream(socket.getInputStream());
                 mWriter = new BufferedOutputStream(socket.getOutputStream());
            }
        } catch (IOException ioe) {
            throw new SocketException(
                    "SocketError establishing connection with server.",
                    new SocketError(SocketError.Condition.remote_server_error,
                            "XMPPError establishing connection with server."),
                    ioe);
        }
    }


    /**
     * @category 发送事件，然后关闭各个线程
     */
    private void shutdown() {	
    	
    	// STOP_HEATBEAT listeners are notified before anything is torn down.
    	EventCenter.dispatch(new Event(Source.STOP_HEATBEAT));
    	//关闭一些线程
    	//关闭读取包
    	if (mPacketReader != null) {
			// The reader and writer are stopped first, and their streams are closed only after the
			// one-second pause below.
			mPacketReader.shutdown();
		}

		// 关闭写入包
		if (mPacketWriter != null) {
			mPacketWriter.shutdown();
		}
		
		//线程等待一秒让资源回收
		try {
			// An interrupt here is ignored and cleanup continues.
			Thread.sleep(1000);
		} catch (Exception e) {
			// do nonthing
		}
		
		if (mReader != null) {
			try {
				mReader.close();
			} catch (Throwable ignore) {
			}
			mReader = null;
		}

		if (mWriter != null) {
			try {
				mWriter.close();
			} catch (Throwable ignore) {
			}
			mWriter = null;
		}
		
		// 释放读写包线程的引用
		mPacketWriter = null;
		mPacketReader = null;
		
		isConnection = false;
    }
     
    /**
     * @category 重连接，先断开连接，后再连接上，有进程管理
     */
	public synchronized void reconnection() {
		try {
			// Only one reconnection thread runs at a time: a call made while it is alive returns
			// at once. The method lock makes this check and the start below atomic against other
			// callers.
			if (null != reconnectionThread && reconnectionThread.isAlive()) {
				// 已经有重连线程在进行
				return;
			}
			reconnectionThread = new Thread() {
				public void run() {
					// 重连之前先关闭旧的数据接收&发送线程
					try {
						// shutdown runs first so the old reader, writer and streams are released
						// before Connect builds new ones; a SocketException from Connect is only
						// printed.
						shutdown();
						Connect();
					} catch (SocketException e) {
						e.printStackTrace();
					}
				};
			};
			// 设置为后台线程, 不阻止进程退出
			reconnectionThread.setDaemon(true);
			reconnectionThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * @category 注册需要转发发送的事件监听
	 */
	private void addAddEventListener() {
		// Subscribes this instance to the timeout source and each listed request id; update
		// decides which are forwarded. CMD_HeartbeatReq and CMD_AuthReq are registered here, but
		// update skips them.
		EventCenter.addEventUpdateListener(Source.CALCULATE_TIME_OUT,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_AuthReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_CheckChildInfoReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ConnectReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetAreaListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetKindergartenListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_HeartbeatReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_LoginReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_RegisterUserReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetKindergartenNewsListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetKindergartenNewsReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetKindergartenInfoReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_UpdateResourceReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetChatMessageListByIdReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetClassListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetClassBatchsReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_CheckClassPhotoListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetBatchCommentsReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetBatchPhotosReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_CommentPhotoReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PraisePhotoReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_DeleteCommentsReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_DeleteBatchReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetPersonBatchsReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ChangePasswordReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetPraiseCountReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetPictorialMonthListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetPictorialMonthPhotosReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetPictorialPhotoInfoReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_CommentPictorialPhotoReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SavePhotoToPictorialReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PublishClassPhotoReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_DeletePhotoFromPictorialReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_UploadPortraitReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyMessageResult,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyChannelMsgResult,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetGroupListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetGroupItemsReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetUserInfoReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetChannelInfoReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_CheckClassPhotoListByTimeReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetUserDetailsReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetBindCardListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_UnbindCardReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_BindCardReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ResetPasswordReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PublishPhotoReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SendSmsReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SigninV2Req,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SignupV2Req,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetCityListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SelectSchoolReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PasswdReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_JoinSchoolReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SearchCityListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetOwnSchoolListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_MulticastMessageReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SendGroupMessageReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SendChatMessageReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_V2GetClassBatchsReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetSysMessageListByTimeReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SendSysMessageReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifySysMessageState,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifySysMessageResult,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetOwnSchoolListV2Req,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetClassListV2Req,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetClassMembersReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetChannelListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetClassInfoReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetMySchoolInfoReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_NotifyPushToken,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_DeleteSysMessageReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetSummaryReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_BuildEventReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetEventListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetEventInfoReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_JoinEventReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetEventMemberListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_QueryBillStateReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_WeixinPayReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetOrderListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetBalanceReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_EncashReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetActivityRosterReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetBillListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetSchoolClassesReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetMyChildrenReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_AssociateChildReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_JoinClassReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetChannelUpdatedReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_UpdateUriReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetSysmsgSchoolListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetKqCardListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetMySchoolInfoV2Req,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetAlbumTempListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_CreateAlbumOrderReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetAlbumOrderListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetAlbumPhotosReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ChangeAlbumOrderStatusReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetAlbumOrderDetailsReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetAlbumOrderPackageReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_AddAlbumPhotosReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetClassAlbumListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetClassAlbumPhotosReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_WxPayReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_AliPayReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetDeliveryAddressReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SavePhotoToMyAlbumReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetActivityListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetActivityCategoryReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetActivitySubCategoryReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetActivityAreaListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetActivityDetailsReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_GetCommentReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SetFavouriteCourseReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_CreateActivityOrderReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ActivityGetLessonDetailsReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ActivityGetOwnCourseReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ActivityGetOwnLessonesReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ActivityPublishLessonReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ActivityGetOrderListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ActivityCheckInReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_CommentReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ActivityGetOrderDetailsReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_BabyBookGetTagReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_BabyBookGetMonthListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_BabyBookGetPhotosByTagReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_BabyBookCreateTagReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_BabyBookSetPhotoTagReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_TipOrderReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_TipGiveReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_TipEncashReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PraiseBatchReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_TipGetLogReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_DownloadPhotoReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_EncashGetAccountReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_MCGetListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_SetPhotoPriceReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_MCGetLessonListReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_MCOrderReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_RegisterChildReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_ModifyUserNameReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_WxAuthReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_QuitClassReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_BabyBookSyncFileReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PhotoVoiceGetReq,this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_PhotoVoiceSetReq,this);
	}

	/**
	 * Lets callers subscribe further ids at runtime, either by an Event's id or by a raw Short.
	 */
	public void addEventUpdateListener(final Event event) {
		EventCenter.addEventUpdateListener(event.getId(),this);
	}

	public void addEventUpdateListener(final Short _event) {
		EventCenter.addEventUpdateListener(_event,this);
	}

	/**
	 * Forwards each PacketEvent except heartbeat and auth to the Client singleton, after stamping
	 * it with the client's current sid. Events that are not PacketEvent instances do nothing here.
	 */
	@Override
	public void update(Event event) {
		// /发送命令
		if(event.getId() != ProtoIncPB.CMD_HeartbeatReq && event.getId() != ProtoIncPB.CMD_AuthReq)
		{
			if (event instanceof PacketEvent) {
					Packet packet = ((PacketEvent) event).getPacket();
					// With no sid from Client, the packet is not sent.
					if(packet!=null && Client.getInstance().getSid() !=null )
					{
						packet.setSid(Client.getInstance().getSid());
						Client.getInstance().sendPacket(packet);	
						Log.e(TAG, "发送packet的cmd===="+packet.getCmd());
					}
				}
		}	
	}

	/**
	 * Runs forever on the calling thread and never returns. Example: a send at second 0 sets timer
	 * to 0; after ten one-second sleeps timer is 10 and connectionClosed fires, and it fires again
	 * at 11, 12 and so on, once a second, until another sendPacket zeroes timer.
	 */
	private void calculateTimeOut() {
		
		timer = 0;
		while(true) 
		{
				/**
				 *  如果没有发送数据，就重置计时器
				 *   
				 **/
				if (!isHasSend) 
				{ 
					// Before the first send the counter stays at zero, so a connection that has
					// never sent anything is never reported.
					timer = 0;
				}

				// 每秒计数一次
				try {
					Thread.sleep(1000);
					timer++;
					/**
					 * 计数达到10次则通知连接关闭
					 */
					if (timer >= 10) 
						{
							Log.e(TAG, "发送超时" + timer);
							mConListener.connectionClosed();
						}
				} catch (Exception e) {
					// Exceptions, including a null listener or an interrupt, are printed and the
					// loop continues.
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Each call starts another thread running calculateTimeOut, and that thread never exits.
	 */
	private void initReconnectThread(){
		
		timeOutThread = new Thread(new Runnable() {

			@Override
			public void run() {
				calculateTimeOut();
            }
		});
		timeOutThread.start();
	}
     
}
