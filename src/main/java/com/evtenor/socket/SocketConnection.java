package com.evtenor.socket;

import android.util.Log;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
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
	private boolean isConnection;
	
	protected ConnectionListener mConListener;//socketConnection接口监听
	protected BufferedInputStream mReader = null;//读
	protected BufferedOutputStream mWriter = null;//写
	private PacketReader mPacketReader;//读包监听
	private PacketWriter mPacketWriter;//写包监听
    
	private Thread reconnectionThread,timeOutThread;//socket连接线程
	/**
	 * Seconds counted since the last send; reset by sendPacket.
	 */
	private int timer;//连接计数器
	/**
	 * Milliseconds to wait after a failed attempt before asking for a reconnect.
	 */
	private final int connectInterval=4000;//重连间隔
	private boolean isHasSend = false;//用来设置心跳连接的，发送命令的时候
	private boolean isTestServer = false;//使用时用false; 测试用true
	
	private static SocketConnection mInstance = null;
	
	private SocketConnection() {
		addAddEventListener();
	}
	
	public static SocketConnection getInstance()
	{
		if(mInstance == null)
		{
			// The second null check under the class lock keeps two threads from both building an
			// instance, which would register every event id twice.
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
		InetSocketAddress socketAddress = new InetSocketAddress(host,port);
		Socket socket = new Socket();
		
	    try{   
	    	mConListener.reconnectingIn();
	    	// Blocks for up to 5 seconds; a timeout or refusal throws and is handled below as a
	    	// failed attempt.
	    	socket.connect(socketAddress, 5 * 1000);
	    	Log.e(TAG, "正在连接的服务器"+host+"端口"+port+"--socketAddress--"+socketAddress);
	    	if(socket!=null && !socket.isClosed() && socket.isConnected())
	    	{
	    		  mConListener.connectionSuccessful();	
	    		  initConnection(socket);
	    		  // sendPacket writes only while this flag is true; otherwise it asks for a
	    		  // reconnect.
	    		  if (mPacketWriter != null) {
	    			  isConnection = true;
	    		  } else {
	    			  try {
	    				  socket.close();
	    			  } catch (IOException ignore) {
	    			  }
	    		  }
	    	}
			   
        }
       catch(Exception e)
       {
    	   try {
    		   socket.close();
    	   } catch (IOException ignore) {
    	   }
    	   Log.e(TAG, "再次连接");
    	   try {
    		   	// Connect is synchronized, so this 4 second wait holds the instance lock, and
    		   	// reconnection() callers on other threads block until it ends.
    		   	Thread.sleep(connectInterval);
    		    // When Connect runs on the reconnection thread, that thread is still alive here,
    		    // so reconnection() returns at once and no new attempt is scheduled; a later
    		    // sendPacket or reconnection call starts the next one.
    		    reconnection();
    	   } catch (InterruptedException e1) {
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

	public void setConnection(boolean isConnection) {
		this.isConnection = isConnection;
	}
	
	/**
	 * connection接口
	 */
	public void setConnectionListener(ConnectionListener cListener)
	{
		// Set this before Connect(): Connect and the timeout loop call it with no null check, and
		// in Connect a null listener fails the attempt inside its try and goes to the retry path.
		mConListener = cListener;
	}
	
	/**
	 * @category 发送包数据
	 * @param packet
	 */
	public void sendPacket(final Packet packet)
	{
		if(isConnection)
		{
		  PacketWriter writer = mPacketWriter;
		  if(packet!=null && writer!=null)
		  {
			  writer.sendPacket(packet);
			  // Any send restarts the one second count in calculateTimeOut.
			  isHasSend = true;
			  timer = 0;
		  }
		}
		else
		{
			// 重新连接socket服务器
			Log.e(TAG, "重新连接服务器！");
			// Each call while disconnected starts a new thread, but reconnection() lets only one
			// of them do the work.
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
    	
    	// Start from the current instances so that, if a constructor below throws, the catch shuts
    	// down the reader and writer left from the previous connection.
    	PacketReader reader = mPacketReader;
    	PacketWriter writer = mPacketWriter;
    	try{		    	
    		  writer = this.mPacketWriter = new PacketWriter(this);
    	      reader = this.mPacketReader = new PacketReader(this);
              // The streams are set after both packet objects exist and before either is
              // initialized or started; any failure in this sequence lands in the catch, which
              // tears down whatever was built and clears the flag.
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
					writer.shutdown();
				} catch (Throwable ignore) {
				}
    			// Clearing the field as well makes sendPacket skip writing, since it checks
    			// mPacketWriter for null.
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
    		
    		isConnection = false;
    	}
    }

    private void initReaderAndWriter(Socket socket) throws SocketException {
        try {
            // The first failure is only logged and both streams are opened once more; only an
            // IOException from the second try becomes a SocketException.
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
    	
    	// The event goes out before the packet threads are stopped, so listeners hear of it while
    	// the old reader and writer still exist.
    	EventCenter.dispatch(new Event((short) 3));
    	//关闭一些线程
    	//关闭读取包
    	if (mPacketReader != null) {
			mPacketReader.shutdown();
		}

		// 关闭写入包
		if (mPacketWriter != null) {
			mPacketWriter.shutdown();
		}
		
		//线程等待一秒让资源回收
		try {
			// The wait gives the reader and writer threads time to stop before their streams are
			// closed under them.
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
		
		// The flag stays true until here, so during the wait above sendPacket can still reach the
		// old packet writer.
		isConnection = false;
    }
     
    /**
     * @category 重连接，先断开连接，后再连接上，有进程管理
     */
	public synchronized void reconnection() {
		try {
			// The check and the start run under the instance lock, so at most one reconnection
			// thread is alive at a time; calls made while it runs are dropped.
			if (null != reconnectionThread && reconnectionThread.isAlive()) {
				// 已经有重连线程在进行
				return;
			}
			reconnectionThread = new Thread() {
				public void run() {
					// 重连之前先关闭旧的数据接收&发送线程
					try {
						// Old threads and streams are released before Connect opens a new socket,
						// so the two connections never share these fields.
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
		// Every id registered here is routed to update(); this runs once, from the private
		// constructor.
		EventCenter.addEventUpdateListener((short) 33,this);
		EventCenter.addEventUpdateListener((short) 202,this);
		EventCenter.addEventUpdateListener((short) 206,this);
		EventCenter.addEventUpdateListener((short) 216,this);
		EventCenter.addEventUpdateListener((short) 224,this);
		EventCenter.addEventUpdateListener((short) 243,this);
		EventCenter.addEventUpdateListener((short) 267,this);
		EventCenter.addEventUpdateListener((short) 270,this);
		EventCenter.addEventUpdateListener((short) 299,this);
		EventCenter.addEventUpdateListener((short) 245,this);
		EventCenter.addEventUpdateListener((short) 247,this);
		EventCenter.addEventUpdateListener((short) 241,this);
		EventCenter.addEventUpdateListener((short) 319,this);
		EventCenter.addEventUpdateListener((short) 232,this);
		EventCenter.addEventUpdateListener((short) 237,this);
		EventCenter.addEventUpdateListener((short) 235,this);
		EventCenter.addEventUpdateListener((short) 208,this);
		EventCenter.addEventUpdateListener((short) 226,this);
		EventCenter.addEventUpdateListener((short) 228,this);
		EventCenter.addEventUpdateListener((short) 212,this);
		EventCenter.addEventUpdateListener((short) 293,this);
		EventCenter.addEventUpdateListener((short) 220,this);
		EventCenter.addEventUpdateListener((short) 218,this);
		EventCenter.addEventUpdateListener((short) 249,this);
		EventCenter.addEventUpdateListener((short) 204,this);
		EventCenter.addEventUpdateListener((short) 259,this);
		EventCenter.addEventUpdateListener((short) 251,this);
		EventCenter.addEventUpdateListener((short) 253,this);
		EventCenter.addEventUpdateListener((short) 255,this);
		EventCenter.addEventUpdateListener((short) 214,this);
		EventCenter.addEventUpdateListener((short) 301,this);
		EventCenter.addEventUpdateListener((short) 295,this);
		EventCenter.addEventUpdateListener((short) 362,this);
		EventCenter.addEventUpdateListener((short) 323,this);
		EventCenter.addEventUpdateListener((short) 282,this);
		EventCenter.addEventUpdateListener((short) 423,this);
		EventCenter.addEventUpdateListener((short) 346,this);
		EventCenter.addEventUpdateListener((short) 344,this);
		EventCenter.addEventUpdateListener((short) 349,this);
		EventCenter.addEventUpdateListener((short) 356,this);
		EventCenter.addEventUpdateListener((short) 360,this);
		EventCenter.addEventUpdateListener((short) 398,this);
		EventCenter.addEventUpdateListener((short) 406,this);
		EventCenter.addEventUpdateListener((short) 408,this);
		EventCenter.addEventUpdateListener((short) 404,this);
		EventCenter.addEventUpdateListener((short) 411,this);
		EventCenter.addEventUpdateListener((short) 416,this);
		EventCenter.addEventUpdateListener((short) 429,this);
		EventCenter.addEventUpdateListener((short) 519,this);
		EventCenter.addEventUpdateListener((short) 521,this);
		EventCenter.addEventUpdateListener((short) 435,this);
		EventCenter.addEventUpdateListener((short) 445,this);
		EventCenter.addEventUpdateListener((short) 443,this);
		EventCenter.addEventUpdateListener((short) 441,this);
		EventCenter.addEventUpdateListener((short) 437,this);
		EventCenter.addEventUpdateListener((short) 457,this);
		EventCenter.addEventUpdateListener((short) 274,this);
		EventCenter.addEventUpdateListener((short) 305,this);
		EventCenter.addEventUpdateListener((short) 303,this);
		EventCenter.addEventUpdateListener((short) 461,this);
		EventCenter.addEventUpdateListener((short) 463,this);
		EventCenter.addEventUpdateListener((short) 467,this);
		EventCenter.addEventUpdateListener((short) 470,this);
		EventCenter.addEventUpdateListener((short) 469,this);
		EventCenter.addEventUpdateListener((short) 477,this);
		EventCenter.addEventUpdateListener((short) 473,this);
		EventCenter.addEventUpdateListener((short) 475,this);
		EventCenter.addEventUpdateListener((short) 479,this);
		EventCenter.addEventUpdateListener((short) 485,this);
		EventCenter.addEventUpdateListener((short) 493,this);
		EventCenter.addEventUpdateListener((short) 518,this);
		EventCenter.addEventUpdateListener((short) 514,this);
		EventCenter.addEventUpdateListener((short) 516,this);
		EventCenter.addEventUpdateListener((short) 495,this);
		EventCenter.addEventUpdateListener((short) 499,this);
		EventCenter.addEventUpdateListener((short) 497,this);
		EventCenter.addEventUpdateListener((short) 501,this);
		EventCenter.addEventUpdateListener((short) 508,this);
		EventCenter.addEventUpdateListener((short) 506,this);
		EventCenter.addEventUpdateListener((short) 504,this);
		EventCenter.addEventUpdateListener((short) 510,this);
		EventCenter.addEventUpdateListener((short) 525,this);
		EventCenter.addEventUpdateListener((short) 529,this);
		EventCenter.addEventUpdateListener((short) 523,this);
		EventCenter.addEventUpdateListener((short) 527,this);
		EventCenter.addEventUpdateListener((short) 533,this);
		EventCenter.addEventUpdateListener((short) 535,this);
		EventCenter.addEventUpdateListener((short) 537,this);
		EventCenter.addEventUpdateListener((short) 531,this);
		EventCenter.addEventUpdateListener((short) 539,this);
		EventCenter.addEventUpdateListener((short) 544,this);
		EventCenter.addEventUpdateListener((short) 548,this);
		EventCenter.addEventUpdateListener((short) 550,this);
		EventCenter.addEventUpdateListener((short) 552,this);
		EventCenter.addEventUpdateListener((short) 554,this);
		EventCenter.addEventUpdateListener((short) 556,this);
		EventCenter.addEventUpdateListener((short) 558,this);
		EventCenter.addEventUpdateListener((short) 560,this);
		EventCenter.addEventUpdateListener((short) 564,this);
		EventCenter.addEventUpdateListener((short) 566,this);
		EventCenter.addEventUpdateListener((short) 568,this);
		EventCenter.addEventUpdateListener((short) 562,this);
		EventCenter.addEventUpdateListener((short) 570,this);
		EventCenter.addEventUpdateListener((short) 572,this);
		EventCenter.addEventUpdateListener((short) 578,this);
		EventCenter.addEventUpdateListener((short) 512,this);
		EventCenter.addEventUpdateListener((short) 582,this);
		EventCenter.addEventUpdateListener((short) 584,this);
		EventCenter.addEventUpdateListener((short) 588,this);
		EventCenter.addEventUpdateListener((short) 592,this);
		EventCenter.addEventUpdateListener((short) 594,this);
		EventCenter.addEventUpdateListener((short) 590,this);
		EventCenter.addEventUpdateListener((short) 596,this);
		EventCenter.addEventUpdateListener((short) 598,this);
		EventCenter.addEventUpdateListener((short) 600,this);
		EventCenter.addEventUpdateListener((short) 602,this);
		EventCenter.addEventUpdateListener((short) 616,this);
		EventCenter.addEventUpdateListener((short) 610,this);
		EventCenter.addEventUpdateListener((short) 612,this);
		EventCenter.addEventUpdateListener((short) 614,this);
		EventCenter.addEventUpdateListener((short) 606,this);
		EventCenter.addEventUpdateListener((short) 604,this);
		EventCenter.addEventUpdateListener((short) 608,this);
		EventCenter.addEventUpdateListener((short) 618,this);
		EventCenter.addEventUpdateListener((short) 620,this);
		EventCenter.addEventUpdateListener((short) 624,this);
		EventCenter.addEventUpdateListener((short) 622,this);
		EventCenter.addEventUpdateListener((short) 626,this);
		EventCenter.addEventUpdateListener((short) 628,this);
		EventCenter.addEventUpdateListener((short) 634,this);
		EventCenter.addEventUpdateListener((short) 636,this);
		EventCenter.addEventUpdateListener((short) 638,this);
		EventCenter.addEventUpdateListener((short) 630,this);
		EventCenter.addEventUpdateListener((short) 640,this);
		EventCenter.addEventUpdateListener((short) 644,this);
		EventCenter.addEventUpdateListener((short) 646,this);
		EventCenter.addEventUpdateListener((short) 650,this);
		EventCenter.addEventUpdateListener((short) 648,this);
		EventCenter.addEventUpdateListener((short) 652,this);
		EventCenter.addEventUpdateListener((short) 654,this);
		EventCenter.addEventUpdateListener((short) 657,this);
		EventCenter.addEventUpdateListener((short) 663,this);
		EventCenter.addEventUpdateListener((short) 661,this);
		EventCenter.addEventUpdateListener((short) 665,this);
		EventCenter.addEventUpdateListener((short) 667,this);
		EventCenter.addEventUpdateListener((short) 671,this);
		EventCenter.addEventUpdateListener((short) 673,this);
	}

	/**
	 * Ids can be added at runtime; nothing in this class removes one.
	 */
	public void addEventUpdateListener(final Event event) {
		EventCenter.addEventUpdateListener(event.getId(),this);
	}

	public void addEventUpdateListener(final Short _event) {
		EventCenter.addEventUpdateListener(_event,this);
	}

	@Override
	public void update(Event event) {
		// /发送命令
		if(event.getId() != 267 && event.getId() != 202)
		{
			if (event instanceof PacketEvent) {
					Packet packet = ((PacketEvent) event).getPacket();
					// Packets go through the Client singleton, not through mPacketWriter, and are
					// dropped while it has no session id; that id is stamped on the packet before
					// sending.
					if(packet!=null && Client.getInstance().getSid() !=null )
					{
						packet.setSid(Client.getInstance().getSid());
						Client.getInstance().sendPacket(packet);	
						Log.e(TAG, "发送packet的cmd===="+packet.getCmd());
					}
				}
		}	
	}

	private void calculateTimeOut() {
		
		timer = 0;
		// This loop never exits. Worked example: after a send, timer is 0; ten ticks with no
		// further send bring it to 10, connectionClosed is called, and it is called again each
		// second after that until another send resets timer.
		while(true) 
		{
				/**
				 *  如果没有发送数据，就重置计时器
				 *   
				 **/
				if (!isHasSend) 
				{ 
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
					e.printStackTrace();
				}
		}
	}
	
	private void initReconnectThread(){
		
		// Each call starts another thread running the endless loop in calculateTimeOut, and none
		// of them is ever stopped.
		timeOutThread = new Thread(new Runnable() {

			@Override
			public void run() {
				calculateTimeOut();
            }
		});
		timeOutThread.start();
	}
     
}
