/*
 * Checked exception that carries only a message, with no cause.
 */
package com.syratec.telecom.sipproviders;

public class SipProviderNotFoundException extends Exception {

public SipProviderNotFoundException(String message) {
		super(message);
	}
	
}
