/*
 * Drives one Netty connection. When the channel opens it hands the context to the Client. It feeds
 * incoming bytes into the Cache and passes each complete Packet to EventCenter and to the
 * SimpleEvent registered in the EventPool for its cmd. On a write-idle event it sends a heartbeat;
 * on a read-idle event it reports a connection failure and closes the channel. Exceptions run the
 * injected errorEvent and then close the context.
 */
package com.evtenor.netty.handler;

import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;
import com.evtenor.netty.cache.Cache;
import com.evtenor.netty.client.Client;
import com.evtenor.netty.pool.EventPool;
import com.evtenor.netty.pool.SimpleEvent;
import com.evtenor.socket.Packet;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

public class PackageHandler extends BaseHandler {

	private Client client;
	
	/**
	 * Holds bytes between reads, so a single read may yield zero, one or several packets.
	 */
	private Cache cache;
	
	private EventPool pool;
	
	/**
	 * May be null; exceptionCaught then only logs a warning before closing.
	 */
	private SimpleEvent errorEvent;
	
	public PackageHandler(Client client , Cache cache ,EventPool pool ,SimpleEvent errorEvent){
		this.client = client;
		this.cache = cache;
		this.pool = pool;
		this.errorEvent = errorEvent;
	}
	
	@Override
	public void channelActive(ChannelHandlerContext ctx) {
		// The Client receives the context as soon as the channel becomes active.
		client.setCtx(ctx);
	}
	
	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
		// Only idle-state events are handled; any other user event stops here and is not passed
		// further down the pipeline.
		if(IdleStateEvent.class.isAssignableFrom(evt.getClass())){
			IdleStateEvent event = (IdleStateEvent)evt ;
			// Write idle means nothing was sent for the configured period, so a heartbeat is sent.
			// Read idle means nothing arrived, so listeners get CONNECT_FAIL before the channel
			// closes.
			if(event.state() == IdleState.WRITER_IDLE){
				Log.i("netty.PackageHandler", "send heartbeat packet");
				sendHeartbeat(ctx);
			}else if(event.state() == IdleState.READER_IDLE){
				//通知界面读取超时
				Event eventNotify = new Event(Source.CONNECT_STATUS_CHANGE);
				eventNotify.setObject(Source.CONNECT_FAIL);
				EventCenter.dispatch(eventNotify);
				Log.e("netty.PackageHandler", "reader idle time out,close connect");
				ctx.channel().close();
			}
		}
	}

	private void sendHeartbeat(ChannelHandlerContext ctx){
		try{
			HfProtocol.HeartbeatReq.Builder builder = HfProtocol.HeartbeatReq.newBuilder();			
			// 267: heartbeat request cmd
			Packet packet = new Packet(ProtoIncPB.CMD_HeartbeatReq , client.getSid() );
			packet.setBody(builder.build().toByteArray());
			this.sendPacket(ctx, packet);
		}catch(Exception e){
			Log.e("netty.PackageHandler" , "error -->" + e.getMessage() );
		}
	}
	
	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) {
		// Expects raw ByteBuf messages; any other message type throws ClassCastException here.
		ByteBuf buf = (ByteBuf)msg;
		cache.append(buf);
		Packet packet = null;
		// Drains every complete packet now buffered; the loop ends when getPacket returns null.
		while( (packet = cache.getPacket()) != null ){
			Log.e("NettyCache","接收到的packet的cmd===" + packet.getCmd());
			EventCenter.dispatch(new PacketEvent(packet));
			// Lookup is by header cmd. A callback's exception is logged, so later packets from the
			// same read are still dispatched.
			SimpleEvent event = pool.getEvent(packet.header.cmd);
			if(event!=null)
			{
				try{
					event.onEvent(packet, ctx);
				}catch(Exception e){
					Log.e("netty.PackageHandler" , "error -->" + e.getMessage());
				}
			}else{
				Log.w("netty.PackageHandler" , "cmd : " + packet.getCmd() + " event not found");
			}
		}
	}
	
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
			throws Exception {
		Log.e("netty.PackageHandler" , "connect error close ChannelHandlerContext.");
		cause.printStackTrace();
		Log.e("netty.PackageHandler" , String.valueOf(cause.getMessage()));
		// errorEvent receives a null packet, so its implementation must not read from it.
		if(errorEvent!=null) errorEvent.onEvent(null, ctx);
		else Log.w("netty.PackageHandler" , "can not find connect error event");
		ctx.close();
	}

}
