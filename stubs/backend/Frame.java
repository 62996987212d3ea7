// Part of the backend stand-in (see BackendServer): one packet on the wire, as the app's
// socket/Packet writes and reads it: a 32-byte little-endian head (ver, cmd, sid, len, seq, ts,
// via, userId, flags; len counts the head), then the protobuf body.
package backend;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class Frame {
    static final int HEAD_LEN = 32;

    final short cmd;
    final int sid;
    final int userId;
    final byte[] body;

    Frame(short cmd, int sid, int userId, byte[] body) {
        this.cmd = cmd;
        this.sid = sid;
        this.userId = userId;
        this.body = body;
    }

    /** The next packet, or null at the end of the stream. */
    static Frame read(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] head = new byte[HEAD_LEN];
        try {
            data.readFully(head);
        } catch (java.io.EOFException e) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        short cmd = b.getShort(2);
        int sid = b.getInt(4);
        int len = b.getInt(8);
        int userId = b.getInt(24);
        if (len < HEAD_LEN) {
            throw new IOException("bad packet length " + len);
        }
        byte[] body = new byte[len - HEAD_LEN];
        data.readFully(body);
        return new Frame(cmd, sid, userId, body);
    }

    byte[] toBytes() {
        ByteBuffer b = ByteBuffer.allocate(HEAD_LEN + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 3).putShort(cmd).putInt(sid).putInt(HEAD_LEN + body.length)
                .putInt(0).putInt((int) (System.currentTimeMillis() / 1000)).putInt(0).putInt(userId).putInt(0);
        b.put(body);
        return b.array();
    }
}
