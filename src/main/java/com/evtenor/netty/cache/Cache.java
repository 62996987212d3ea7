/*
 * Turns the incoming byte stream into packets. append copies each read into one buffer. getPacket
 * takes out at most one complete packet per call, so a caller loops until it returns null.
 */
package com.evtenor.netty.cache;

import com.evtenor.socket.Packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 接收缓存：把每次读到的字节拼起来，按包头的 len（含 32 字节包头）切出完整的包
 */
public class Cache {

	private static final int HEAD_LEN = 32;

	private ByteBuf buffer = Unpooled.buffer();

	/**
	 * 追加读到的字节，并释放 buf
	 */
	public void append(ByteBuf buf) {
		try {
			buffer.writeBytes(buf);
		} finally {
			// Released even if the copy throws, because append takes over the reference count of
			// the incoming buffer.
			buf.release();
		}
	}

	/**
	 * 取出下一个完整的包；数据还不够一个包时返回 null，已读的字节留待下次
	 */
	public Packet getPacket() {
		if (buffer.readableBytes() < HEAD_LEN) {
			return null;
		}
		byte[] head = new byte[HEAD_LEN];
		// getBytes leaves readerIndex where it is, so an incomplete packet can be retried later
		// from the same header.
		buffer.getBytes(buffer.readerIndex(), head);
		Packet packet = Packet.parseHead(head);
		int bodyLen = packet.header.len;
		if (bodyLen < 0) {
			// A negative length can never be satisfied by waiting, so the stream is treated as
			// broken instead of returning null forever.
			throw new IllegalStateException("Invalid packet length: " + bodyLen);
		}
		// With a len of 100, the packet is complete only once 132 bytes are readable; with fewer,
		// nothing is consumed.
		if (buffer.readableBytes() < HEAD_LEN + bodyLen) {
			return null;
		}
		buffer.skipBytes(HEAD_LEN);
		byte[] body = new byte[bodyLen];
		buffer.readBytes(body);
		packet.setBody(body);
		// Drops the consumed bytes so the buffer does not grow across packets.
		buffer.discardReadBytes();
		return packet;
	}
}
