package com.syratec.cc.interfaces;

/**
 * The client address cannot be used so.
 */
public class IllegalClientAddressException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String address;

	public IllegalClientAddressException(String message, String address) {
		super(message + " " + address);
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
