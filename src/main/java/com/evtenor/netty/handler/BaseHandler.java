/*
 * Base inbound Netty handler with one helper for subclasses: it serializes a Packet, writes and
 * flushes it, and logs any synchronous failure instead of throwing it.
 */
package com.evtenor.netty.handler;

import android.util.Log;

import com.evtenor.socket.Packet;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class BaseHandler extends ChannelInboundHandlerAdapter{

	protected void sendPacket(ChannelHandlerContext ctx, Packet packet){
		try{
			ctx.writeAndFlush(Unpooled.copiedBuffer(packet.toByteArray()));
		}catch(Exception e){
			Log.e("netty.BaseHandler" , "send packet error -->" + e.getMessage());
		}
	}
	
}
