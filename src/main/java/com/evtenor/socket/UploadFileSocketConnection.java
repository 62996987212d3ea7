/*
 * Singleton that owns one TCP connection to the upload server. It connects with retries, builds a
 * packet reader and writer pair on the socket streams, sends packets, and tears down and
 * reconnects. The constructor starts a timeout thread and registers this object with
 * `UploadFileEventCenter` for the timeout source and three command ids. Any
 * `UploadFilePacketEvent` delivered to it is forwarded to `sendPacket`. The timeout thread counts
 * seconds after each send and calls the listener's `connectionClosed` if ten pass without the
 * `UPLOAD_TIME_OUT` event the reader dispatches on receipt. `setConnectionListener` must be called
 * before `Connect`, whose first attempt calls the listener.
 */
package com.evtenor.socket;

import android.util.Log;

import cn.velvodex.protocol.ProtoIncPB;
import com.evtenor.event.Event;
import com.evtenor.event.HfEvent;
import com.evtenor.event.Source;
import com.evtenor.event.UploadFileEventCenter;
import com.evtenor.event.UploadFileEventUpdateListener;
import com.evtenor.event.UploadFilePacketEvent;
import com.evtenor.event.parse.ConnectResParse;
import com.evtenor.socket.exception.SocketError;
import com.evtenor.socket.exception.SocketException;
import com.evtenor.utils.sp.SharedPrefConstant;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class UploadFileSocketConnection implements UploadFileEventUpdateListener,SharedPrefConstant{
	
	private final String TAG = this.getClass().getSimpleName();
	private Socket uploadSocket;
	private UploadFilePacketReader mPacketReader;
	private UploadFilePacketWriter mPacketWriter;
	private String host;
	private int port;
	private boolean isConnection;
	private Thread reconnectionThread;
	/**
	 * These streams are protected so the reader and writer can copy them in their `init` methods.
	 */
	protected BufferedInputStream mReader = null;
    protected BufferedOutputStream mWriter = null;
    protected ConnectionListener mConListener;
    private Thread timeOutThread;
    private final int connectInterval = 4000;//连接间隔
    /**
     * Both fields are volatile because senders write them, while the timeout thread and the event
     * thread read and reset them.
     */
    private volatile boolean isHasSend = false;
    private volatile int timer;
    
	
	/**
	 * Host and port come from the first `getInstance` call; arguments to later calls are ignored.
	 */
	private static UploadFileSocketConnection mInstance;
	
	private UploadFileSocketConnection(String host,int port) {
		super();
		this.host = host;
		this.port = port;
		Log.e(TAG,"正在连接的上传服务器"+host+"端口"+port);
		initReconnectThread();
		addAddEventListener();
		ConnectResParse.getInstance();
	}
	
	public static UploadFileSocketConnection getInstance(String host,int port) {
		if(mInstance == null) {
			synchronized(UploadFileSocketConnection.class) {
				if(mInstance == null) {
					mInstance = new UploadFileSocketConnection(host,port);
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * 循环连接服务器，直到连接成功
	 */
	public synchronized void Connect() {
		// Each failed attempt reports a network error and sleeps `connectInterval` (4 seconds)
		// before trying a new socket with a 5-second connect timeout. The loop only ends once
		// `isConnection` becomes true. Being synchronized, it lets only one connect loop run at a
		// time.
		InetSocketAddress socketAddress = new InetSocketAddress(host, port);
		while(!isConnection) {
			try {
				uploadSocket = new Socket();
				mConListener.reconnectingIn();
				uploadSocket.connect(socketAddress,5000);
				Log.e(TAG,"正在连接的上传服务器"+host+"端口"+port+"--socketAddress--"+socketAddress);
				if(!uploadSocket.isClosed() && uploadSocket.isConnected()) {
					mConListener.connectionSuccessful();
					initConnection(uploadSocket);
					// `initConnection` sets `mPacketWriter` to null on failure, which is how a
					// failed setup is detected here; the socket is closed and the thrown exception
					// leads to another attempt.
					if(mPacketWriter == null) {
						closeSocket();
						throw new IOException("Failed to initialise connection streams");
					}
					isConnection = true;
				}
			} catch (Exception e) {
				Log.e(TAG,"再次连接上传服务器");
				HfEvent.netErrorNotify();
				e.printStackTrace();
				try {
					Thread.sleep(connectInterval);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	public boolean isConnection() {
		return isConnection;
	}
	
	public void setConnection(boolean isConnection) {
		this.isConnection = isConnection;
	}
	
    public void setConnectionListener(ConnectionListener connectionListener) {
        this.mConListener = connectionListener;
    }

	
	/**
	 * 发送消息并重置超时计时，未连接时重新连接
	 */
	public void sendPacket(UploadFilePacket packet){
		// When not connected, the packet is not queued; a reconnection is started on a new thread
		// and this packet is lost.
		if(isConnection) {
			if(packet != null && mPacketWriter != null) {
				mPacketWriter.sendPacket(packet);
				// Marking a send and zeroing `timer` starts a fresh 10-second window on the
				// timeout thread.
				isHasSend = true;
				timer = 0;
			}
		}else{
			Log.e(TAG,"请检查您网络！");
			new Thread(new Runnable() {
				@Override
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
	
    private void initConnection(Socket tempSocket) {
         try {
            mPacketWriter = new UploadFilePacketWriter(this);
            mPacketReader = new UploadFilePacketReader(this);

            // The streams must exist before `init`, because the reader and writer copy them there;
            // the writer is started before the reader.
            initReaderAndWriter(tempSocket);

            // start reader and writer threads
            mPacketWriter.init();
            mPacketReader.init();

            mPacketWriter.startup();
            mPacketReader.startup();
        } catch (Exception ex) {
            if (mPacketWriter != null) {
                    try {
                        mPacketWriter.shutdown();
                    } catch (Throwable ignore) {
                    }
                mPacketWriter = null;
            }
            if (mPacketReader != null) {
                    try {
                        mPacketReader.shutdown();
                    } catch (Throwable ignore) {
                    }
                mPacketReader = null;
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
            isConnection = false;
        }
    }
    
    /**
     * 初始化Reader/Writer
     */
    private void initReaderAndWriter(Socket tempSocket) throws SocketException {
        try {
				// Stream creation is tried twice; an `IOException` on the second try is wrapped in
				// a `SocketException` for the caller.
				try {
					mReader = new BufferedInputStream(tempSocket.getInputStream());
					mWriter = new BufferedOutputStream(tempSocket.getOutputStream());
				} catch (Exception e) {
					e.printStackTrace();
					mReader = new BufferedInputStream(tempSocket.getInputStream());
					mWriter = new BufferedOutputStream(tempSocket.getOutputStream());
				}
        }
        catch (IOException ioe) {
            throw new SocketException(
                    "SocketError establishing connection with server.",
                    new SocketError(
                            SocketError.Condition.remote_server_error,
                            "XMPPError establishing connection with server."),
                    ioe);
        }
    }
    
    public void shutdown() {
        // Close down the mPacketReader and mPacketWriter.
        if (mPacketReader != null) {
            mPacketReader.shutdown();
        }
        if(mPacketWriter != null) {
            mPacketWriter.shutdown();
        }
        // The one-second pause comes after the reader and writer have been told to stop. It lets
        // the writer thread write its remaining queue before the streams below are closed.
        try {
			Thread.sleep(1000);
		} catch (Exception e1) {
		}
        if (mReader != null) {
            try {
            	mReader.close();
            }
            catch (Throwable ignore) {
            }
            mReader = null;
        }
        if (mWriter != null) {
            try {
            	mWriter.close();
            }
            catch (Throwable ignore) {
            }
            mWriter = null;
        }
        mPacketWriter = null;
        mPacketReader = null;
        isConnection = false;
    }
    
    /**
     * 重新连接
     */
    public synchronized void reconnection() {
    	try {
    		if(reconnectionThread != null && reconnectionThread.isAlive()) {
    			return;
    		}
        	reconnectionThread = new Thread(){
    			public void run() {
    				try {
    					shutdown();
    					Connect();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			};
    		};
    		reconnectionThread.setDaemon(true);
    		reconnectionThread.start();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

	private void addAddEventListener() {
		UploadFileEventCenter.addEventUpdateListener(Source.UPLOAD_TIME_OUT, this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_UploadFileReq, this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_TransFileData, this);
		UploadFileEventCenter.addEventUpdateListener(ProtoIncPB.CMD_CheckBulkReq, this);
	}
	
	public void addEventUpdateListener(Event event) {
		UploadFileEventCenter.addEventUpdateListener(event.getId(), this);
	}

	public void addEventUpdateListener(Short eventId) {
		UploadFileEventCenter.addEventUpdateListener(eventId, this);
	}

	@Override
	public void uploadFileUpdate(Event event) {
		// `UPLOAD_TIME_OUT` is dispatched by the reader after each received packet, so it ends the
		// current timeout window.
		if(event.getId() == Source.UPLOAD_TIME_OUT) {//收到数据后将isHasSend置为false，停止超时计时
			isHasSend = false;
		}
		if(event instanceof UploadFilePacketEvent) {
			UploadFilePacket packet = ((UploadFilePacketEvent) event).getPacket();
			if(packet == null) {
				return;
			}
			sendPacket(packet);
		}
	}
	
	/**
	 * 发送数据后10秒内未收到数据，告知连接超时
	 */
	private void calculateTimeOut(){
		timer = 0;
		while(true) {
			//用户没有发送过消息，将心跳置为0，在isHasSend为true之前保持定时器不工作
			if(!isHasSend) {
				timer = 0;
			}
			try {
				Thread.sleep(1000);
				timer ++;
				if(timer >= 10) {
					Log.e(TAG, "连接超时");
					isHasSend = false;
					timer = 0;
					mConListener.connectionClosed();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	public void initReconnectThread() {
		// This thread is not a daemon and runs `calculateTimeOut`, whose loop never returns.
		timeOutThread = new Thread(new Runnable() {
			@Override
			public void run() {
				calculateTimeOut();
			}
		});
		timeOutThread.start();
	}
	
	/**
	 * Only the socket is closed here; the reader, writer and their streams are left as they are.
	 */
	public void closeSocket() {
		try {
			if(uploadSocket != null)
				uploadSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
