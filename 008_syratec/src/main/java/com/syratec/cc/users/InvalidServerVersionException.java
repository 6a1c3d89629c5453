/*
 * Login failure for a mismatch between server and client versions; both version strings appear in
 * the message and stay available through the getters.
 */
package com.syratec.cc.users;

import com.syratec.cc.interfaces.ServerLoginException;

public class InvalidServerVersionException extends ServerLoginException {

	private static final long serialVersionUID = 1L;
	
	private String serverVersion;
	private String clientVersion;
	
	public InvalidServerVersionException(String serverVersion, String clientVersion){
		super(String.format("Invalid version. Server=%s; Client=%s", serverVersion, clientVersion));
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
