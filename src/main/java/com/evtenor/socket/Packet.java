/*
 * Builds and parses the binary frames exchanged over the socket. Each frame is a 32-byte header
 * (version, command, session id, length, sequence, timestamp, via, user id, flags) followed by an
 * optional body. Outgoing packets are filled by a constructor, given a body with setBody and
 * serialized field by field through FormatTransfer in toByteArray. Incoming frames go through
 * parseHead, which decodes the header and stores its session id in the shared static sessionId, so
 * later packets built with the one-argument constructor reuse it. The length field holds the total
 * frame length on the wire, but only the body length right after parseHead.
 */
package com.evtenor.socket;

import android.util.Log;

import com.evtenor.utils.DateUtils;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.TimeRender;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 数据包
 *
 */
public class Packet {

	private static final String TAG = Packet.class.getSimpleName();

	/**
	 * Chunk size ByteToObject uses to pull the body from the stream; a 2500-byte body is read as
	 * 1024, 1024, then 452 bytes.
	 */
	private static final short BUFFER_SIZE = 1024; // 数据包分批读取缓冲区大小

	/**
	 * Header size in bytes; it matches the 32 bytes parseHead reads and is added to or subtracted
	 * from the length field.
	 */
	private static int HEAD_LEN = 32; // 数据包头长度

	/**
	 * Session id from the most recently parsed header, shared by every instance and picked up by
	 * the one-argument constructor.
	 */
	private static int sessionId;

	private byte[] body;
	private static long seq;
	private static int sendTime;

	private static boolean receipt;

	/*
	 * 包头设置
	 */
	public Header header = new Header();

	public class Header {
		public short ver;
		public short cmd;
		public int sid;
		public int len;
		public long seq;
		public int ts;
		public int via;
		public int userId;
		public int flags;
	}

	/**
	 * The length starts at the bare header size, so a packet without a body serializes as header
	 * only; seq is device uptime in milliseconds and ts the current time in seconds.
	 */
	public Packet(Short cmd) {
		header.ver = 3;
		header.cmd = cmd;
		header.sid = sessionId;
		header.len = HEAD_LEN;
		header.seq = android.os.SystemClock.uptimeMillis();
		header.ts = TimeRender.getSecondTimestamp(DateUtils.getNow());
		header.via = 0;
		header.userId = MyUserUtil.getUserId();
		header.flags = 1;
	}
	/**
	 * Same defaults as the other constructor, but with an explicit session id instead of the last
	 * one parsed.
	 */
	public Packet(Short cmd, int sid) {
		header.ver = 3;
		header.cmd = cmd;
		header.sid = sid;
		header.len = HEAD_LEN;
		header.seq = android.os.SystemClock.uptimeMillis();
		header.ts = TimeRender.getSecondTimestamp(DateUtils.getNow());
		header.via = 0;
		header.userId = MyUserUtil.getUserId();
		header.flags = 1;
	}
	public byte[] getBody() {
		return body;
	}

	/**
	 * Keeps the length field equal to header plus body, e.g. a 100-byte body gives 132; a null
	 * body throws a NullPointerException here.
	 */
	public void setBody(byte[] body) {
		this.body = body;
		header.len = HEAD_LEN + body.length;
	}

	public int getSid() {
		return header.sid;
	}

	public void setSid(int sid) {
		header.sid = sid;
	}

	public short getCmd() {
		return header.cmd;
	}
	/*
	 * 对象转化为Packet字节流
	 */
	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// Header fields are written in declaration order, then the body; an IOException is logged
		// and null returned instead of thrown, and the finally block still closes both streams.
		try {
			byte[] ver = FormatTransfer.toLH(this.header.ver);
			byte[] cmd = FormatTransfer.toLH(this.header.cmd);
			byte[] sid = FormatTransfer.toLH(this.header.sid);
			byte[] len = FormatTransfer.toLH(this.header.len);
			byte[] seq = FormatTransfer.toLH(this.header.seq);
			byte[] ts = FormatTransfer.toLH(this.header.ts);
			byte[] via = FormatTransfer.toLH(this.header.via);
			byte[] userId = FormatTransfer.toLH(this.header.userId);
			byte[] flags = FormatTransfer.toLH(this.header.flags);

			dos.write(ver);
			dos.write(cmd);
			dos.write(sid);
			dos.write(len);
			dos.write(seq);
			dos.write(ts);
			dos.write(via);
			dos.write(userId);
			dos.write(flags);
			if (body != null) {
				dos.write(body);
			}
			dos.flush();
			return baos.toByteArray();
		} catch (IOException e) {
			Log.e(TAG, "包输出错误！");
			e.printStackTrace();
		} finally {
			dos.close();
			baos.close();
		}
		return null;
	}

	/**
	 * 字节流转化为Packet对象
	 *
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public static Packet ByteToObject(BufferedInputStream in, byte[] info)
			throws IOException {
		// info holds the header bytes that were already read; only the body is taken from in.
		ByteArrayInputStream baos = new ByteArrayInputStream(info);
		DataInputStream dis = new DataInputStream(baos);
		Packet packet = null;
		try {
			// parseHead leaves header.len as the body length, which drives the read loop below.
			packet = parseHead(info);
			int len = packet.header.len;
			// The IOException thrown here is caught by the catch below, so it becomes a log entry
			// and the caller gets the header-only packet.
			if (len < 0) {
				throw new IOException("Invalid packet length: " + len);
			}
			byte[] buff;
			byte[] tmpbuff = new byte[BUFFER_SIZE];
			ByteArrayOutputStream bais = new ByteArrayOutputStream(
					Math.min(len, BUFFER_SIZE));
			// Reads full chunks while more than BUFFER_SIZE bytes remain, then the exact
			// remainder; readFully blocks until every requested byte arrives or the stream ends.
			while (len > 0) {
				if (len > BUFFER_SIZE) { // 分批读取数据包
					new DataInputStream(in).readFully(tmpbuff);
					bais.write(tmpbuff, 0, tmpbuff.length);
					len -= BUFFER_SIZE;
				} else {
					buff = new byte[len];
					new DataInputStream(in).readFully(buff);
					bais.write(buff, 0, buff.length);
					len = 0;
				}
			}
			// The length field keeps the body length here, not header plus body, because setBody
			// is bypassed.
			packet.body = bais.toByteArray();
		} catch (Exception e) {
			Log.e(TAG, "包解析错误！");
			e.printStackTrace();
		} finally {
			dis.close();
			baos.close();
		}
		return packet;
	}

	/**
	 * 包头解析
	 *
	 * @param info
	 * @return
	 */
	public static Packet parseHead(byte[] info) {
		// Scratch buffer reused for every field; for ver and cmd only its first two slots are
		// refreshed.
		byte[] bufHead = new byte[4];
		short ver, cmd;
		int sid, len;
		long seq;
		int ts;
		short via;
		int userId;
		int flags;
		bufHead[0] = info[0];
		bufHead[1] = info[1];
		ver = FormatTransfer.lBytesToShort(bufHead);
		bufHead[0] = info[2];
		bufHead[1] = info[3];
		cmd = FormatTransfer.lBytesToShort(bufHead);
		bufHead[0] = info[4];
		bufHead[1] = info[5];
		bufHead[2] = info[6];
		bufHead[3] = info[7];
		sid = FormatTransfer.lBytesToInt(bufHead);
		bufHead[0] = info[8];
		bufHead[1] = info[9];
		bufHead[2] = info[10];
		bufHead[3] = info[11];
		len = FormatTransfer.lBytesToInt(bufHead);
		bufHead[0] = info[12];
		bufHead[1] = info[13];
		bufHead[2] = info[14];
		bufHead[3] = info[15];
		seq = FormatTransfer.lBytesToInt(bufHead);
		bufHead[0] = info[16];
		bufHead[1] = info[17];
		bufHead[2] = info[18];
		bufHead[3] = info[19];
		ts = FormatTransfer.lBytesToInt(bufHead);
		bufHead[0] = info[20];
		bufHead[1] = info[21];
		bufHead[2] = info[22];
		bufHead[3] = info[23];
		via = FormatTransfer.lBytesToShort(bufHead);
		bufHead[0] = info[24];
		bufHead[1] = info[25];
		bufHead[2] = info[26];
		bufHead[3] = info[27];
		userId = FormatTransfer.lBytesToInt(bufHead);
		bufHead[0] = info[28];
		bufHead[1] = info[29];
		bufHead[2] = info[30];
		bufHead[3] = info[31];
		flags = FormatTransfer.lBytesToShort(bufHead);
		// Stored before the Packet is created, so the constructor call below already sees the new
		// session id.
		Packet.sessionId = sid;
		// Converts the wire length to a body length, e.g. 132 on the wire becomes 100.
		len = len - HEAD_LEN;
		// Every constructor default is overwritten below, so only the decoded header values
		// remain.
		Packet packet = new Packet(cmd);
		packet.header.ver = ver;
		packet.header.cmd = cmd;
		packet.header.sid = sid;
		packet.header.len = len;
		packet.header.seq = seq;
		packet.header.ts = ts;
		packet.header.via = via;
		packet.header.userId = userId;
		packet.header.flags = flags;
		return packet;
	}
}
