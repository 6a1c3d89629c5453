/*
 * Unchecked exception for HA failures, with the four standard RuntimeException constructors;
 * HaReentrantPriorityLock throws it when a lock wait is interrupted.
 */
package com.syratec.ha;

public class HaRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -2773155075699294718L;
	private static final String RCSID = "$Id$";
	
	public HaRuntimeException() {
		super();
	}

	public HaRuntimeException(String message) {
		super(message);
	}

	public HaRuntimeException(Throwable cause) {
		super(cause);
	}

	public HaRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
