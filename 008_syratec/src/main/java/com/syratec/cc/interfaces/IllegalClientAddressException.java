/*
 * Checked exception that carries the rejected client address; its message is the caller's text, a
 * space, and then the address.
 */
package com.syratec.cc.interfaces;

import java.net.InetAddress;

/**
 * The client address cannot be used so.
 */
public class IllegalClientAddressException extends Exception {
	private static final long serialVersionUID = 1L;

	private final InetAddress address;

	public IllegalClientAddressException(String message, InetAddress address) {
		super(message + " " + address);
		this.address = address;
	}

	public InetAddress getAddress() {
		return address;
	}
}
