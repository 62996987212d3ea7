/*
 * Maps command numbers to SimpleEvent callbacks and preloads the connect handshake. A connect
 * response triggers a user or server auth request, depending on whether a role id was given.
 * Either auth response stores its header sid in the Client, and a heartbeat response is only
 * logged. After either auth response, whatever callback is stored under CONNECT_SUCCESS runs with
 * the same packet and context. Callers can add or replace callbacks through putEvent, because a
 * later put overwrites an earlier one under the same key.
 */
package com.evtenor.netty.pool;

import android.annotation.SuppressLint;
import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.evtenor.HFApplication;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.Source;
import com.evtenor.netty.client.Client;
import com.evtenor.socket.Packet;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.res.UpdateResourceParse;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;

import java.util.HashMap;
import java.util.Map;

public class EventPool {

	/**
	 * Holds one callback per key; keys are command numbers plus the extra key CONNECT_SUCCESS.
	 */
	private Map<Integer , SimpleEvent> ePool = new HashMap<Integer , SimpleEvent>();
	/**
	 * 连接成功
	 */
	public static final int CONNECT_SUCCESS = 0;
	
	@SuppressLint("UseSparseArrays")
	public EventPool(final Client client){
		// With no role id, varargs passes an empty array, so connect responses take the user auth
		// path.
		init(client);
	}
	
	@SuppressLint("UseSparseArrays")
	public EventPool(final Client client , final int roleId){
		// With a role id such as 7, roleId becomes {7}, and connect responses send a server auth
		// request carrying role 7.
		init(client , roleId);
	}
	
	private void init(final Client client , final int... roleId){
		
		/**
		 * connect success cmd
		 */
		putEvent(ProtoIncPB.CMD_ConnectRes, new SimpleEvent(){

			@Override
			public void onEvent(Packet packet, ChannelHandlerContext ctx)
					throws Exception {
				Log.i("netty.event" , "connect success!");
				if(roleId!=null && roleId.length>0) SvrAuth(packet , ctx , roleId[0]);
				else auth(packet , ctx);
			}
			
			public void SvrAuth(Packet packet, ChannelHandlerContext ctx , int roleId)throws Exception{
				Log.i("netty.event" , "server auth start ");
				// The auth key from the connect response is sent back as the auth value. The
				// request reuses the incoming header's sid, because the Client's sid is only set
				// once auth succeeds.
				HfProtocol.ConnectRes res = HfProtocol.ConnectRes.parseFrom(packet.getBody());
				HfProtocol.SvrAuthReq.Builder builder = HfProtocol.SvrAuthReq.newBuilder();
				builder.setAuthValue(res.getAuthKey());
				builder.setRoleId(roleId);
				// 307: server auth request cmd
				Packet authPacket = new Packet(ProtoIncPB.CMD_SvrAuthReq , packet.header.sid );
				authPacket.setBody(builder.build().toByteArray());
				// Writes straight to the context instead of using sendPacket, so an exception here
				// propagates to PackageHandler, which logs it.
				ctx.writeAndFlush(Unpooled.copiedBuffer(authPacket.toByteArray()));
			}
			
			public void auth(Packet packet, ChannelHandlerContext ctx)throws Exception{
				Log.i("netty.event" , "user auth start ");
				//通知界面修改状态
				Event event = new Event(Source.AUTH_STATUS_CHANGE);
				event.setObject(Source.AUTH_START);
				EventCenter.dispatch(event);
				HfProtocol.ConnectRes res = HfProtocol.ConnectRes.parseFrom(packet.getBody());
				HfProtocol.AuthReq.Builder builder = HfProtocol.AuthReq.newBuilder();
				builder.setAuthValue(res.getAuthKey());
				// 202: user auth request cmd
				Packet authPacket = new Packet(ProtoIncPB.CMD_AuthReq , packet.header.sid );
				authPacket.setBody(builder.build().toByteArray());
				ctx.writeAndFlush(Unpooled.copiedBuffer(authPacket.toByteArray()));
			}
			
		});
		
		/**
		 * user auth success
		 */
		putEvent(ProtoIncPB.CMD_AuthRes, new SimpleEvent(){
			@Override
			public void onEvent(final Packet packet, ChannelHandlerContext ctx)throws Exception {
				//通知界面修改状态
				Event event = new Event(Source.AUTH_STATUS_CHANGE);
				event.setObject(Source.AUTH_SUCCESS);
				EventCenter.dispatch(event);
				Log.i("netty.event" , "user auth success!");
				// From here on, heartbeats sent by PackageHandler carry this sid.
				client.setSid(packet.header.sid);
				Log.i("netty.event" , "set sid into client");
				
				//用户认证成功后自动登录
				MyUserUtil.autoLogin();
				//更新资源
				UpdateResourceParse.getInstance(HFApplication.getContext()).updateResourceReq();
				
				// Runs only after the sid is set, so a CONNECT_SUCCESS callback can rely on it.
				SimpleEvent e = getEvent(CONNECT_SUCCESS);
				if(e!=null) e.onEvent(packet, ctx);
			}
			
		});
		
		/**
		 * server auth success
		 */
		putEvent(ProtoIncPB.CMD_SvrAuthRes, new SimpleEvent(){
			
			@Override
			public void onEvent(Packet packet, ChannelHandlerContext ctx)throws Exception {
				Log.i("netty.event" , "server auth success!");
				// Server auth skips the UI notices, auto-login and resource update done by user
				// auth, but sets the sid and runs CONNECT_SUCCESS the same way.
				client.setSid(packet.header.sid);
				Log.i("netty.event" , "set sid into client");
				
				SimpleEvent e = getEvent(CONNECT_SUCCESS);
				if(e!=null) e.onEvent(packet, ctx);
				
			}
			
		});
		
		/**
		 * heartbeat response
		 */
		putEvent(ProtoIncPB.CMD_HeartbeatRes, new SimpleEvent(){
			
			@Override
			public void onEvent(Packet packet, ChannelHandlerContext ctx) {
				// Nothing to do beyond logging; the reply's arrival is what matters.
				Log.i("netty.event" , "receive heartbeat packet");
			}
			
		});
		
	}
	
	public void putEvent(int cmd , SimpleEvent event){
		// Replaces any callback already stored for cmd, including the built-in handshake ones.
		ePool.put(cmd, event);
	}
	
	public SimpleEvent getEvent(int cmd){
		// Returns null for an unregistered cmd, and PackageHandler then logs a warning.
		return ePool.get(cmd);
	}
	
}
