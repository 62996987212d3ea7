/*
 * Wraps an UploadFilePacket in an Event whose id is the packet's command, so
 * UploadFileEventCenter.dispatch can route it by command.
 */
package com.evtenor.event;

import com.evtenor.socket.UploadFilePacket;

public class UploadFilePacketEvent extends Event {

	private UploadFilePacket packet;

	public UploadFilePacketEvent(UploadFilePacket pak) {
		super();
		this.packet = pak;
		this.setId(pak.getCmd());
	}

	public UploadFilePacket getPacket() {
		return packet;
	}

	/**
	 * Replacing the packet keeps the id set in the constructor; it is not taken from the new
	 * packet's command.
	 */
	public void setPacket(UploadFilePacket packet) {
		this.packet = packet;
	}

}
