/*
 * Server login error for a client whose version does not match the server's. Both version strings
 * are kept for the caller.
 */
package com.syratec.cc.interfaces;

/**
 * The client version does not match the server version.
 */
public class InvalidVersionException extends ServerLoginException {
	private static final long serialVersionUID = 1L;

	private final String serverVersion;
	private final String clientVersion;

	public InvalidVersionException(String serverVersion, String clientVersion) {
		// Server "a" and client "b" give "Invalid version. Server=a; Client=b".
		super("Invalid version. Server=" + serverVersion + "; Client=" + clientVersion);
		this.serverVersion = serverVersion;
		this.clientVersion = clientVersion;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	public String getClientVersion() {
		return clientVersion;
	}
}
