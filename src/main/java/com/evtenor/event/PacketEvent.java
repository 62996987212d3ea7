/*
 * Event that wraps a received packet and takes its id from the packet's cmd.
 */
package com.evtenor.event;

import com.evtenor.socket.Packet;

/**
 * 携带数据包的事件，id 取包的 cmd
 */
public class PacketEvent extends Event {

	private Packet packet;

	/**
	 * The packet must be non-null, since its cmd is read before anything else.
	 */
	public PacketEvent(Packet packet) {
		super(packet.getCmd());
		this.packet = packet;
	}

	public Packet getPacket() {
		return packet;
	}
}
