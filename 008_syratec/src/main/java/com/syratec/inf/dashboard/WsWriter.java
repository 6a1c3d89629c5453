/*
 * Sink for outgoing text frames and for closing a connection with a code and reason.
 */
package com.syratec.inf.dashboard;

public interface WsWriter {

	void send(String data);
	
	void close(int code, String message);
}
