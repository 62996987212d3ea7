/*
 * Pairs an error category with a message. toString joins them as "condition: message", and
 * SocketException appends that text to its own message.
 */
package com.evtenor.socket.exception;

/**
 * socket 错误：错误类别和说明
 */
public class SocketError {

	public enum Condition {
		remote_server_error
	}

	private Condition condition;
	private String message;

	public SocketError(Condition condition, String message) {
		this.condition = condition;
		this.message = message;
	}

	@Override
	public String toString() {
		return condition + ": " + message;
	}
}
