/*
 * InfException subtype for a lost JMS connection. The no-argument and Throwable constructors
 * supply a fixed default message.
 */
package com.syratec.inf.interfaces;

public class JMSDisconnectedException extends InfException {

	private static final long serialVersionUID = 1L;

	public JMSDisconnectedException() {
		this("JMS server disconnected");
	}

	public JMSDisconnectedException(Throwable e) {
		super("JMS server disconnected", e);
	}

	public JMSDisconnectedException(String string) {
		super(string);
	}

}
