/*
 * Checked exception whose message is the caller's text, a space, then the SocketError's string.
 */
package com.evtenor.socket.exception;

/**
 * 建立 socket 连接失败
 */
public class SocketException extends Exception {

	public SocketException(String message, SocketError error, Throwable cause) {
		super(message + " " + error, cause);
	}
}
