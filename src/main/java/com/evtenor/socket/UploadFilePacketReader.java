/*
 * Reads framed packets from the connection's input stream on a daemon thread and publishes each
 * one as an event. `init` captures the connection's `mReader`, so the connection must create its
 * streams first; `startup` then starts the thread. Each frame is a fixed 32-byte header, parsed by
 * `UploadFilePacket.parseHead`, followed by a body whose length comes from that header. After each
 * packet event, an `UPLOAD_TIME_OUT` event follows. End of stream or an `IOException` sets `done`
 * and reports to the connection's listener.
 */
package com.evtenor.socket;

import android.util.Log;

import com.evtenor.event.Event;
import com.evtenor.event.Source;
import com.evtenor.event.UploadFileEventCenter;
import com.evtenor.event.UploadFilePacketEvent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UploadFilePacketReader {
	
	private final String TAG = this.getClass().getSimpleName();
	private UploadFileSocketConnection connection;
    private Thread readerThread;
    private boolean done;
    private BufferedInputStream reader;

    public UploadFilePacketReader(UploadFileSocketConnection connection) {
        this.connection = connection;
    }
    
    public void init() {
        // The stream is captured once here, so the connection builds a new reader for each new
        // socket rather than reusing this one.
        reader = connection.mReader;
        readerThread = new Thread() {
            @Override
			public void run() {
                try {
					parsePackets(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        };
        readerThread.setDaemon(true);
    }

    public synchronized void startup() {
        readerThread.start();
    }
    
    public void shutdown() {
    	done = true;
    }

    /**
     * The loop ends once `done` is set, or when `readerThread` no longer refers to the running
     * thread because `init` replaced it.
     */
    private void parsePackets(Thread thread) {
        while (true) {
            try {
                UploadFilePacket packet = readPacket(reader);
                if(packet != null) {
	                UploadFilePacketEvent event = new UploadFilePacketEvent(packet);
	                Log.e(TAG,event.getId()+"cmdId");
                    UploadFileEventCenter.dispatch(event);
                    // The connection treats this event as proof that data arrived: it clears its
                    // `isHasSend` flag, which stops its timeout count.
                    UploadFileEventCenter.dispatch(new Event(Source.UPLOAD_TIME_OUT));
                }else{
                	// A null packet means the stream ended, so the listener gets a null cause and
                	// the `done` check below ends the loop.
                	done = true;
                	connection.mConListener.connectionClosedOnError(null);
                }
            } catch (IOException e) {
                e.printStackTrace();
                done = true;
				connection.mConListener.connectionClosedOnError(e);
				break;
            }
            if (done || thread != readerThread) {
                break;
            }
        }
    }
	
	private UploadFilePacket readPacket(BufferedInputStream reader) throws IOException {
		int len = 32;
		int size = 0;
		int offs = 0;
		final byte[] nBytes = new byte[32];
		// A read may return fewer bytes than asked, so `offs` advances and `len` shrinks until all
		// 32 header bytes are in; for example, reads of 20 then 12 give `offs` 20 and `len` 12,
		// then `offs` 32 and `len` 0, which breaks out. A read of zero or -1 returns null.
		do {
			int count = reader.read(nBytes, offs, len);
			if (count > 0) {
				offs += count;
				len -= count;
				if (len > 0) {
					continue;
				} else {
					break;
				}
			} else {
				Log.e(TAG, "receive packet is null");
				return null;
			}
		} while (true);
		final UploadFilePacket packet = UploadFilePacket.parseHead(nBytes);
		len = packet.header.len;
		// A negative length is rejected here, before it could reach the buffer size below.
		if (len < 0) {
			throw new IOException("invalid packet length: " + len);
		}
		// The body is read in chunks of at most 8192 bytes into `os`; a 20000-byte body takes at
		// least three reads (8192, 8192, 3616). A zero length skips the loop and gives an empty
		// body.
		final byte[] data = new byte[Math.min(len, 8192)];
		final ByteArrayOutputStream os = new ByteArrayOutputStream(data.length);
		while (len > 0) {
			int count = reader.read(data, 0, Math.min(len, data.length));
			if (count < 0) {
				Log.e(TAG, "receive packet is null");
				return null;
			}
			os.write(data, 0, count);
			len -= count;
		}
		packet.setBody(os.toByteArray());
		return packet;
	}
}
