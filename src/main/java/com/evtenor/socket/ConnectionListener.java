/*
 * Callbacks through which a socket connection reports connects, reconnect attempts, failures and
 * closes.
 */
package com.evtenor.socket;

/**
 * socket 连接状态回调
 */
public interface ConnectionListener {

	void connectionSuccessful();

	void reconnectingIn();

	void reconnectionFailed(Exception e);

	void connectionClosedOnError(Exception e);

	void connectionClosed();
}
