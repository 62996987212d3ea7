/*
 * Keeps the socket connection alive by sending heartbeat Ping packets through EventCenter and
 * watching for HeartbeatRes replies. A SEND_HEATBEAT event starts two daemon threads: one sends a
 * heartbeat every 30 seconds, and a watchdog counts the seconds since the last unanswered
 * heartbeat. Each send arms the watchdog, and each parsed reply resets the counter and retry flags
 * and disarms it. With no reply, the watchdog resends after 15 and 30 seconds and dispatches
 * RECONNECT after 45. STOP_HEATBEAT ends both loops, and the volatile and synchronized fields are
 * the state the threads and the event handler share.
 */
package com.evtenor.socket;

import android.util.Log;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.event.Source;

public class HeartBeatParse implements EventUpdateListener {

	private static HeartBeatParse instance;

	private String TAG = this.getClass().getSimpleName();

	/**
	 * Registers the single instance for the four event ids that update handles.
	 */
	private HeartBeatParse() {
		EventCenter.addEventUpdateListener(Source.SEND_HEATBEAT, this);
		EventCenter.addEventUpdateListener(Source.STOP_HEATBEAT, this);
		EventCenter.addEventUpdateListener(ProtoIncPB.CMD_HeartbeatRes, this);
		EventCenter.addEventUpdateListener(Source.PAUSE_HEATBEAT, this);
	}

	public static HeartBeatParse getInstance() {
		if (instance == null) {
			instance = new HeartBeatParse();
		}
		return instance;
	}

	private volatile boolean isStop;

	/**
	 * Resets the counter under the lock, then starts a fresh pair of threads; older threads leave
	 * their loops once they see they are no longer the current thread.
	 */
	void startKeepAliveProcess() {
		isStop = false;
		synchronized (this) {
			nextPing = 0;
		}
		initKeepAliveTask();
		initNextPingTask();
	}

	private volatile Thread nextPingThread;

	private final int keepAliveInterval = 30000;
	private volatile Thread keepAliveThread;
	/**
	 * Seconds counted since the last heartbeat without a reply, read against the 15-second window.
	 */
	private volatile int nextPing;
	private volatile boolean isSecond;
	private volatile boolean isThird;

	private void initKeepAliveTask() {
		KeepAliveTask keepAliveTask = new KeepAliveTask();
		keepAliveThread = new Thread(keepAliveTask);
		keepAliveTask.setThread(keepAliveThread);
		keepAliveThread.setDaemon(true);
		keepAliveThread.start();
	}

	private void initNextPingTask() {
		NextPingTask nextPingTask = new NextPingTask();
		nextPingThread = new Thread(nextPingTask);
		nextPingTask.setThread(nextPingThread);
		nextPingThread.setDaemon(true);
		nextPingThread.start();
	}

	/**
	 * 每30秒发送一次心跳
	 */
	private class KeepAliveTask implements Runnable {
		private Thread thread;

		protected void setThread(Thread thread) {
			this.thread = thread;
		}

		@Override
		public void run() {

			// Comparing against keepAliveThread lets a restart retire this thread without
			// interrupting it.
			while (!isStop && keepAliveThread == thread) {

				// A paused heartbeat still waits one full interval, then clears the pause and
				// sends.
				if (isPauseHeartBeat) {
					try {
						Thread.sleep(keepAliveInterval);
						isPauseHeartBeat = false;
						sendHeadBeat();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					try {
						Thread.sleep(keepAliveInterval);
						sendHeadBeat();
						Log.e(TAG, "发送正常心跳");
					} catch (InterruptedException e) {
						// An interrupt skips this send and goes back to the loop check.
						continue;
					}
				}
			}
		}
	}

	/**
	 * True while no reply is awaited; set false by each send and true by each parsed reply.
	 */
	private volatile boolean isTimerStop = true;

	/**
	 * 设置定时
	 */
	private class NextPingTask implements Runnable {

		private Thread thread;

		protected void setThread(Thread thread) {
			this.thread = thread;
		}

		@Override
		public void run() {

			while (!isStop && nextPingThread == this.thread) {
				try {
					if (!isTimerStop) {
						Thread.sleep(1000);
						synchronized (HeartBeatParse.this) {
							nextPing++;
						}
						// The checks run in reverse order of the stages, so only one stage fires
						// per 15-second window: the first retry at 15 s, the second at 30 s, and
						// the reconnect at 45 s. Returning ends this watchdog, and a new one
						// starts only through another SEND_HEATBEAT.
						if (nextPing >= 15) {
							if (isThird) {
								try {
									nextPing = 0;
									isSecond = false;
									isThird = false;
									Log.e(TAG, "30秒无心跳，进行重连");
									Event reconnectEvent = new Event(Source.RECONNECT);
									EventCenter.dispatch(reconnectEvent);
									return;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							if (isSecond && !isThird) {
								isThird = true;
								sendHeadBeat();
								Log.e(TAG, "发送10秒心跳");
								nextPing = 0;
							}
							if (!isSecond) {
								isSecond = true;
								sendHeadBeat();
								Log.e(TAG, "发送15秒心跳");
								nextPing = 0;
							}
						}
					} else {
						// Holding the counter at zero while idle gives the next heartbeat a full
						// 15-second window.
						nextPing = 0;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 解析心跳包
	 */
	private void parseHeartBeat(Event event) {
		try {
			// The parse only validates the body. A malformed body throws before the counters
			// reset, so retries continue.
			HfProtocol.HeartbeatRes.parseFrom(((PacketEvent) event).getPacket().getBody());
			synchronized (this) {
				nextPing = 0;
			}
			isSecond = false;
			isThird = false;
			isTimerStop = true;
			Log.e(TAG, "解析心跳" + event.getId() + "//" + isPauseHeartBeat);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update(Event event) {
		switch (event.getId()) {
		case ProtoIncPB.CMD_HeartbeatRes:
			parseHeartBeat(event);
			break;
		case Source.SEND_HEATBEAT:
			startKeepAliveProcess();
			break;
		case Source.STOP_HEATBEAT:
			// Both loops exit at their next condition check, after any sleep in progress.
			isStop = true;
			break;
		case Source.PAUSE_HEATBEAT:
			isPauseHeartBeat=true;
			break;
		}
	}
	
	private volatile boolean isPauseHeartBeat;
	
	private void sendHeadBeat() {
		// The watchdog is armed before dispatching, so counting starts with this heartbeat.
		isTimerStop = false;
		PacketEvent pingEvent = new PacketEvent(new Ping(ProtoIncPB.CMD_HeartbeatReq));
		EventCenter.dispatch(pingEvent);
	}

}
