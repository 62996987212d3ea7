/*
 * Heartbeat packet whose command comes from the caller and whose body is a serialized empty
 * HeartbeatReq.
 */
package com.evtenor.socket;

import cn.velvodex.protocol.HfProtocol;

/**
 * 心跳包，包体为空的 HeartbeatReq
 */
public class Ping extends Packet {

	public Ping(short cmd) {
		super(cmd);
		setBody(HfProtocol.HeartbeatReq.newBuilder().build().toByteArray());
	}
}
