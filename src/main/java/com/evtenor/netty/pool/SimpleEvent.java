/*
 * Callback contract: handle one packet and optionally reply through the context.
 */
package com.evtenor.netty.pool;

import com.evtenor.socket.Packet;

import io.netty.channel.ChannelHandlerContext;

public interface SimpleEvent {

	public void onEvent(Packet packet , ChannelHandlerContext ctx)throws Exception;
	
}
