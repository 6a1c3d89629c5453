package com.syratec.jmx.remoting.http.impl;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A call of a method of MBeanServerConnection, sent by the JMX-over-HTTP client to the
 * JmxRemoteService of a server: the method's name, its arguments and its parameter types.
 */
public class JmxCommand implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	/**
	 * Null for methods without parameters. Its values must be serializable to be sent.
	 */
	private final Object[] args;
	private final String[] signature;

	public JmxCommand(String name, Object[] args, String[] signature) {
		this.name = name;
		this.args = args;
		this.signature = signature;
	}

	public String getName() {
		return name;
	}

	public Object[] getArgs() {
		return args;
	}

	/** @return the class names of the method's parameter types */
	public String[] getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		// The length of the text depends on the arguments' toString.
		return name + Arrays.toString(args);
	}
}
