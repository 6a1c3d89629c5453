package com.syratec.jmx.remoting.http.impl;

import java.io.Serializable;

/**
 * The answer to a JmxCommand: the value the method returned, or the exception it threw.
 */
public class JmxResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean success;
	/**
	 * On success the returned value, null for void methods; on failure a Throwable that the client
	 * rethrows.
	 */
	private final Object value;

	/**
	 * @param value the returned value when success, else the Throwable thrown
	 */
	public JmxResult(boolean success, Object value) {
		this.success = success;
		this.value = value;
	}

	public boolean isSuccess() {
		return success;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return (success ? "JmxResult[" : "JmxResult[failed: ") + value + "]";
	}
}
