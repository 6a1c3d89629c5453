/*
 * Checked exception with a message and an optional underlying cause.
 */
package com.syratec.telecom.sipproviders;

public class AmpException extends Exception {

public AmpException(String message) {
		super(message);
	}
	
	public AmpException(String message, Throwable cause) {
		super(message, cause);
	}

}
