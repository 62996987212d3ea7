/*
 * Runs a daemon thread that reads frames from the connection's input stream, turns each into a
 * Packet, and dispatches it on EventCenter followed by a timeout-tracking event. init must be
 * called before startup, because it captures connection.mReader and creates the thread. shutdown
 * only sets a flag, which the loop checks between packets. End of stream or a read error stops the
 * loop and reports through connection.mConListener.
 */
package com.evtenor.socket;

import android.util.Log;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 包解析
 * 
 */
public class PacketReader {
	private static final int BUFFER_SIZE = 1024; // 数据包分批读取缓冲区大小
	private final String TAG = this.getClass().getSimpleName();
	private SocketConnection connection;
	private BufferedInputStream reader;
	private Thread readerThread;
	private boolean done;

	public PacketReader(SocketConnection connection) {
		this.connection = connection;
	}

	/**
	 * 初始化Reader
	 */
	public void init() {
		this.reader = this.connection.mReader;
		this.done = false;
		this.readerThread = new Thread() {
			public void run() {
				try {
					parsePackets(this);
				} catch (Exception e) {
					e.printStackTrace();
					done = true;
					connection.mConListener.connectionClosedOnError(
							new IOException(e));
				}
			}
		};
		this.readerThread.setDaemon(true);
	}

	/**
	 * 
	 * 开始接收信息
	 */
	public synchronized void startup() {
		this.readerThread.start();
	}

	/**
	 * 
	 * 关闭线程
	 */
	public void shutdown() {
		this.done = true;
	}

	/**
	 * 
	 * 解析数据包
	 */
	private void parsePackets(Thread thread) {
		// Runs until shutdown, a failed read, or a newer init replacing readerThread, which lets
		// an old thread exit instead of competing for the stream.
		do {
			try {
				Packet packet = readPacket(reader);
				if (packet != null) {
					Event event = new PacketEvent(packet);
					Log.e(TAG, event.getId()+"cmdId");
					EventCenter.dispatch(event);
					// Dispatched after every received packet so the timeout tracking sees the
					// traffic.
					Event ee = new Event(Source.CALCULATE_TIME_OUT);
					EventCenter.dispatch(ee);
				} else {
					// A null packet means the stream ended; the listener is handed null instead of
					// an exception.
					done = true;
					connection.mConListener.connectionClosedOnError(
							null);
				}
			} catch (IOException e) {
				e.printStackTrace();
				done = true;
				connection.mConListener.connectionClosedOnError(e);
				break;
			}
		} while (!done && thread == this.readerThread);
	}

	/**
	 * 读取数据包
	 * 
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	private Packet readPacket(BufferedInputStream reader) throws IOException {
		// 分别读取到头和体，然后合并
		byte[] headData = new byte[32];
		int readCount = 0;
		int needCount = 32;
		while (true) {
			// 本次读取的字节数
			int tmpLen = reader.read(headData, readCount, needCount);
			if (tmpLen <= 0) {
				Log.e(TAG, "receive packet is null");
				return null;
			}
			readCount += tmpLen;
			// 还需要读取的字节的数量
			needCount = needCount - tmpLen;
			// 表示已经读到了足够的数量
			if (needCount <= 0) {
				break;
			}
		}
		Packet pack = Packet.parseHead(headData);
		int bodyLen = pack.header.len;
		if (bodyLen < 0) {
			Log.e(TAG, "receive packet length is invalid");
			throw new IOException("Invalid packet length: " + bodyLen);
		}
		// The buffer never exceeds 1024 bytes; a zero-length body skips the loop and yields an
		// empty body.
		byte[] buff = new byte[Math.min(bodyLen, BUFFER_SIZE)];
		int bodyNeedReadCount = bodyLen;
		ByteArrayOutputStream bais = new ByteArrayOutputStream(buff.length);
		while (bodyNeedReadCount > 0) {
			int tmpLen = reader.read(buff, 0,
					Math.min(buff.length, bodyNeedReadCount));
			if (tmpLen < 0) {
				Log.e(TAG, "receive packet is null");
				return null;
			}
			bais.write(buff, 0, tmpLen);
			bodyNeedReadCount -= tmpLen;
		}
		// setBody restores the length field to header plus body, e.g. 100 back to 132.
		pack.setBody(bais.toByteArray());
		return pack;
	}
}
