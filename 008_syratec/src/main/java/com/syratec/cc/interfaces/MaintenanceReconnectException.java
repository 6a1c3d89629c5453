package com.syratec.cc.interfaces;

/**
 * The host is in maintenance: the client should log in on the given peer host.
 */
public class MaintenanceReconnectException extends ServerLoginException {
	private static final long serialVersionUID = 1L;

	private final String domainHost;

	public MaintenanceReconnectException(String message, String domainHost) {
		super(message);
		this.domainHost = domainHost;
	}

	public String getDomainHost() {
		return domainHost;
	}
}
