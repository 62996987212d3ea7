/*
 * Queues outgoing packets and sends them from a single daemon writer thread, so callers of
 * sendPacket never block on the socket. The threads coordinate through the queue's monitor:
 * sendPacket and shutdown call notifyAll, and nextPacket waits on it. After shutdown the thread
 * sends whatever is still queued, flushes, and closes the connection's output stream. init must
 * run before startup.
 */
package com.evtenor.socket;

import android.util.Log;

import cn.velvodex.protocol.ProtoIncPB;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;

import java.io.BufferedOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 包发送 将发送数据包都加入发送队列中，实现发送功能。
 * 
 */
public class PacketWriter {
	private final String TAG = this.getClass().getSimpleName();
	private SocketConnection connection;
	private final BlockingQueue<Packet> queue;
	private Thread writerThread;
	private BufferedOutputStream writer;
	private boolean done;

	PacketWriter(SocketConnection connection) {
		this.connection = connection;
		this.queue = new LinkedBlockingQueue<Packet>();
	}

	/**
	 * Initializes the writer in order to be used. 初始化写线程，创建新的写线程。
	 */
	public void init() {
		this.writer = this.connection.mWriter;
		this.done = false;
		this.writerThread = new Thread() {
			public void run() {
				writePackets(this);
			}
		};
		this.writerThread.setDaemon(true);
	}

	/**
	 * 开启写线程，开始发送信息
	 */
	public void startup() {
		this.writerThread.start();
	}

	/**
	 * 关闭写线程
	 */
	public void shutdown() {
		this.done = true;
		synchronized (this.queue) {
			this.queue.notifyAll();
		}
	}

	/**
	 * 发送处理pakets，将发送队列里的信息依次取出并发送。
	 * 
	 * @param thread
	 */
	private void writePackets(Thread thread) {
		// The stream captured at init is used for every write and for the final close.
		BufferedOutputStream writer = this.writer;
		try {
			// Exits when shutdown sets done or when a later init installs a different thread.
			while (!this.done && this.writerThread == thread) {
				Packet packet = nextPacket();
				if (packet != null) {
					synchronized (writer) {
						// Every packet except authentication and heartbeat requests dispatches a
						// PAUSE_HEATBEAT event before it is written.
						if(packet.getCmd()!=ProtoIncPB.CMD_AuthReq && packet.getCmd()!=ProtoIncPB.CMD_HeartbeatReq){
							Log.e(TAG, packet.getCmd()+"cmdId");
							EventCenter.dispatch(new Event(Source.PAUSE_HEATBEAT));
						}
						writer.write(packet.toByteArray());
						writer.flush();
						Log.e(TAG, "发送包到服务器");
					}
				}
			}
			// Packets queued before shutdown are still sent here, in order, before the stream is
			// closed.
			synchronized (writer) {
				while (!this.queue.isEmpty()) {
					Packet packet = this.queue.remove();
					writer.write(packet.toByteArray());
				}
				writer.flush();
			}
			this.queue.clear();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (!this.done) {
				this.done = true;
			}
		}
	}

	/**
	 * 取发送队列里的下一个信息
	 * 
	 * @return
	 * @throws InterruptedException
	 */
	private Packet nextPacket() throws InterruptedException {
		Packet packet = null;
		synchronized (this.queue) {
			// Once done is set, this returns null without polling, leaving any remaining packets
			// to the drain after the main loop; otherwise each wait ends only on a notify on the
			// queue's monitor.
			while (!this.done && (packet = this.queue.poll()) == null) {
				this.queue.wait();
			}
		}
		return packet;
	}

	/**
	 * 将发送信息加入到队列中
	 * 
	 * @param packet
	 */
	protected void sendPacket(Packet packet) {
		// Packets offered after shutdown are dropped without notice.
		if (!this.done) {
			try {
				this.queue.put(packet);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
			// Wakes nextPacket, which waits on the queue's monitor instead of using the blocking
			// queue's own take.
			synchronized (queue) {
				queue.notifyAll();
			}
		}
	}
}
