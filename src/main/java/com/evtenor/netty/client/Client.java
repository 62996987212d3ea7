/*
 * Keeps one long-lived connection to the backend. connect() runs a blocking loop: each pass builds
 * a fresh Netty event loop and pipeline, waits until the channel closes, clears the shared ctx,
 * sid and connection state, then sleeps and reconnects until disconnect() sets stopped. Incoming
 * data passes through an idle-state handler into PackageHandler, which gets its own Cache and the
 * shared EventPool. sendPacket writes on whichever ctx is current. connectErrorEvent is read when
 * each channel's pipeline is built, so it must be set before connect() for that connection's
 * handler to receive it.
 */
package com.evtenor.netty.client;

import android.content.Context;
import android.util.Log;

import com.evtenor.HFApplication;
import com.evtenor.model.HFConfig;
import com.evtenor.netty.cache.Cache;
import com.evtenor.netty.handler.PackageHandler;
import com.evtenor.netty.pool.EventPool;
import com.evtenor.netty.pool.SimpleEvent;
import com.evtenor.socket.Packet;
import com.evtenor.utils.HFUtil;
import com.evtenor.utils.sp.SpUtilsSever;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

/**
 * 与后台的长连接（netty）。connect() 连上后服务器发来 ConnectRes，由 EventPool 完成认证；
 * 连接断开后每隔 4 秒重连，直到 disconnect()。
 */
public class Client {

	private static final String TAG = "netty.Client";
	/** 这段时间没有写出则发心跳 */
	private static final int WRITER_IDLE_SECONDS = 30;
	/** 这段时间没有收到任何数据则断开 */
	private static final int READER_IDLE_SECONDS = 90;
	private static final int CONNECT_TIMEOUT_MILLIS = 5000;
	private static final int RECONNECT_INTERVAL = 4000;

	/**
	 * Created lazily under the class lock in getInstance, so all callers share one EventPool and
	 * one connection state.
	 */
	private static Client instance;

	private final EventPool eventPool;
	/**
	 * Volatile so that a value set on one thread is seen by sendPacket and disconnect on others;
	 * it is reset to null after each connection ends.
	 */
	private volatile ChannelHandlerContext ctx;
	private volatile Integer sid;
	private volatile boolean connection;
	/**
	 * Checked at the top of each loop pass and again before the sleep, so disconnect() ends the
	 * loop once the current channel closes.
	 */
	private volatile boolean stopped;
	private SimpleEvent connectErrorEvent;
	private SimpleEvent sendFailEvent;

	private Client() {
		eventPool = new EventPool(this);
	}

	public static synchronized Client getInstance() {
		if (instance == null) {
			instance = new Client();
		}
		return instance;
	}

	/**
	 * 连接服务器并一直阻塞到 disconnect()：每次断开或连不上都报连接错误，隔一会再连。
	 * 地址取关于页选中的测试服务器，没选时取配置文件里的 ip、port。
	 */
	public void connect() {
		// Cleared on entry so that a connect() made after disconnect() runs the loop again.
		stopped = false;
		while (!stopped) {
			// Each attempt gets its own single-thread group, shut down in the finally block, so a
			// failed attempt does not leave its group running.
			EventLoopGroup group = new NioEventLoopGroup(1);
			try {
				Bootstrap bootstrap = new Bootstrap();
				bootstrap.group(group).channel(NioSocketChannel.class)
						.option(ChannelOption.TCP_NODELAY, true)
						.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT_MILLIS)
						.handler(new ChannelInitializer<SocketChannel>() {
							@Override
							protected void initChannel(SocketChannel ch) {
								// The idle handler comes first so that PackageHandler receives its
								// idle events: 90 s with no reads or 30 s with no writes. The
								// third argument, 0, turns off the all-idle check.
								ch.pipeline().addLast(
										new IdleStateHandler(READER_IDLE_SECONDS, WRITER_IDLE_SECONDS, 0),
										new PackageHandler(Client.this, new Cache(), eventPool, connectErrorEvent));
							}
						});
				// The server choice is read anew on every attempt, so switching the test server
				// takes effect at the next reconnect.
				Context context = HFApplication.getContext();
				String host;
				int port;
				// The casts require SpUtilsSever to return the type of the default passed. A value
				// of another type throws ClassCastException, which the catch turns into a connect
				// error and a retry.
				if ((Boolean) SpUtilsSever.get(context, "is_test_server", false)) {
					host = (String) SpUtilsSever.get(context, "sever_whitch_ip", "");
					port = (Integer) SpUtilsSever.get(context, "sever_whitch_port", 0);
				} else {
					HFConfig config = HFUtil.initConfig();
					host = config.getIP();
					port = config.getPort();
				}
				Log.i(TAG, "connect " + host + ":" + port);
				// sync() rethrows a failed connect, including one that passes the 5 s timeout, and
				// the catch below handles it.
				Channel channel = bootstrap.connect(host, port).sync().channel();
				// Blocks this thread for the whole life of the connection. A close without an
				// exception only logs and goes on to reconnect, without firing connectErrorEvent.
				channel.closeFuture().sync();
				Log.e(TAG, "connection closed");
			} catch (Exception e) {
				Log.e(TAG, "connect error -->" + e.getMessage());
				fire(connectErrorEvent, null, null);
			} finally {
				// Reset before the next attempt so that sendPacket fails at once and getSid
				// reports null until the new connection authenticates.
				ctx = null;
				sid = null;
				connection = false;
				group.shutdownGracefully();
			}
			// Waits 4 s between attempts; an interrupt ends connect() at once without setting
			// stopped.
			if (!stopped) {
				try {
					Thread.sleep(RECONNECT_INTERVAL);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * 断开连接，不再重连
	 */
	public void disconnect() {
		stopped = true;
		// Copied to a local because the connect thread may set ctx to null between the check and
		// the close.
		ChannelHandlerContext c = ctx;
		if (c != null) {
			// Closing the channel makes closeFuture().sync() return in connect(), which then sees
			// stopped and leaves the loop without sleeping.
			c.channel().close();
		}
	}

	/**
	 * 通过当前连接发包；没有连接或写出失败时触发发送失败事件
	 */
	public void sendPacket(final Packet packet) {
		// Copied to a local as in disconnect, so the check, the write and the failure report all
		// use the same context.
		final ChannelHandlerContext c = ctx;
		if (c == null || !c.channel().isActive()) {
			Log.e(TAG, "no connection, send fail cmd:" + packet.getCmd());
			fire(sendFailEvent, packet, c);
			return;
		}
		try {
			// Copies the packet bytes into a new buffer for the write. A failed write is reported
			// later through the listener on a Netty thread, not by an exception here.
			c.writeAndFlush(Unpooled.copiedBuffer(packet.toByteArray()))
					.addListener(new ChannelFutureListener() {
						@Override
						public void operationComplete(ChannelFuture future) {
							if (!future.isSuccess()) {
								Log.e(TAG, "send fail cmd:" + packet.getCmd());
								fire(sendFailEvent, packet, c);
							}
						}
					});
		} catch (Exception e) {
			// Covers errors thrown before the write is queued, such as from building the bytes.
			Log.e(TAG, "send packet error -->" + e.getMessage());
			fire(sendFailEvent, packet, c);
		}
	}

	/**
	 * Skips a null event and logs and swallows any exception from a callback, so one failing
	 * callback cannot break the reconnect loop or a send.
	 */
	private void fire(SimpleEvent event, Packet packet, ChannelHandlerContext c) {
		if (event == null) {
			return;
		}
		try {
			event.onEvent(packet, c);
		} catch (Exception e) {
			Log.e(TAG, "event error -->" + e.getMessage());
		}
	}

	public EventPool getEventPool() {
		return eventPool;
	}

	/**
	 * Until this is set with a live channel, sendPacket treats the client as disconnected and
	 * fires sendFailEvent.
	 */
	public void setCtx(ChannelHandlerContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * 认证成功（AuthRes 203）前为 null
	 */
	public Integer getSid() {
		return sid;
	}

	public void setSid(Integer sid) {
		this.sid = sid;
	}

	public boolean isConnection() {
		return connection;
	}

	/**
	 * Inside this class the flag is only ever set to false, by connect() after a channel ends.
	 */
	public void setConnection(boolean connection) {
		this.connection = connection;
	}

	public void setConnectErrorEvent(SimpleEvent connectErrorEvent) {
		this.connectErrorEvent = connectErrorEvent;
	}

	/**
	 * 认证成功后回调，放在 EventPool.CONNECT_SUCCESS 下
	 */
	public void setConnectSuccessEvent(SimpleEvent connectSuccessEvent) {
		// Unlike the connect-error and send-fail events, this one is stored in the EventPool
		// rather than in a field of Client.
		eventPool.putEvent(EventPool.CONNECT_SUCCESS, connectSuccessEvent);
	}

	public void setSendFailEvent(SimpleEvent sendFailEvent) {
		this.sendFailEvent = sendFailEvent;
	}
}
