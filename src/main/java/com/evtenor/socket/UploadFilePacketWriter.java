/*
 * Queues outgoing packets and writes them to the connection's buffered output stream on a daemon
 * thread. `sendPacket` adds to the queue and wakes the thread; `nextPacket` waits on the queue's
 * monitor until a packet arrives or `shutdown` sets `done`. Once `done` is set, the thread writes
 * whatever is still queued, flushes and closes the stream. `init` captures the connection's
 * `mWriter`, so the connection must create its streams before calling it.
 */
package com.evtenor.socket;

import android.util.Log;

import cn.velvodex.protocol.ProtoIncPB;

import java.io.BufferedOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UploadFilePacketWriter {
	
	private final String TAG = this.getClass().getSimpleName();
    private final BlockingQueue<UploadFilePacket> queue;
    private boolean done;
    private Thread writerThread;
    private UploadFileSocketConnection connection;
    private BufferedOutputStream writer;

    UploadFilePacketWriter(UploadFileSocketConnection connection) {
        this.connection = connection;
        this.queue = new LinkedBlockingQueue<UploadFilePacket>();
    }

    public void init() {
        this.writer = connection.mWriter;
        done = false;

        writerThread = new Thread() {
            @Override
			public void run() {
                writePackets(this);
            }
        };
        writerThread.setDaemon(true);
    }

    public void startup() {
        writerThread.start();
    }

    public void shutdown() {
        done = true;
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    private void writePackets(Thread thread) {
        try {
            // The loop also stops when `init` has replaced `writerThread`, so an older thread
            // exits.
            while (!done && (writerThread == thread)) {
                UploadFilePacket packet = nextPacket();
                if (packet != null) {
                    // Writes happen under the writer's lock, and each packet is flushed at once so
                    // it leaves the buffer instead of waiting for later data.
                    synchronized (writer) {
                    	// Every command is logged except auth and heartbeat requests.
                    	if(packet.getCmd() != ProtoIncPB.CMD_AuthReq && packet.getCmd() != ProtoIncPB.CMD_HeartbeatReq) {
                    		Log.e(TAG,packet.getCmd()+"cmdId");
                    	}
                        writer.write(packet.toByteArray());
                        writer.flush();
                    }
                }
            }
            // Packets queued before shutdown are still written here, followed by a single flush
            // before the stream is closed.
            synchronized (writer) {
                while (!queue.isEmpty()) {
                    UploadFilePacket packet = queue.remove();
                    writer.write(packet.toByteArray());
                }
                writer.flush();
            }
            queue.clear();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        	if(!done) {
        		done = true;
        	}
        }
    }

    private UploadFilePacket nextPacket() throws InterruptedException {
    	UploadFilePacket packet = null;
        // `poll` is tried first and the thread waits only when it finds nothing. `done` and
        // emptiness are checked again under the monitor that `sendPacket` and `shutdown` notify
        // on, so a packet or shutdown arriving between the `poll` and the wait is not missed.
        while (!done
                && ((packet = queue.poll()) == null)) {
            synchronized (queue) {
                if (!done && queue.isEmpty()) {
                    queue.wait();
                }
            }
        }
        // The result is null only when `done` is set.
        return packet;
    }
    
    /**
     * Once `done` is set, packets are dropped without notice.
     */
    protected void sendPacket(UploadFilePacket packet) {
        if (!done) {
            try {
                queue.put(packet);
            }
            catch (InterruptedException e) {
				e.printStackTrace();
				return;
            }
            synchronized (queue) {
                queue.notifyAll();
            }
        }
    }

}
