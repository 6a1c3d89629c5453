/*
 * HaException subtype carrying a message, a cause or both; its three constructors pass straight to
 * the superclass.
 */
package com.syratec.ha;

public class HaDatabaseException extends HaException {

	public HaDatabaseException(String message) {
		super(message);
	}

	public HaDatabaseException(Throwable cause) {
		super(cause);
	}

	public HaDatabaseException(String message, Throwable cause) {
		super(message, cause);
	}

	private static final long serialVersionUID = -5611391565530902696L;
}
