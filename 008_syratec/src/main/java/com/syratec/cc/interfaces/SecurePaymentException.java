/*
 * Checked exception telling why an action was refused during a secure payment; each reason
 * constant owns its user-facing text, which becomes the exception message.
 */
package com.syratec.cc.interfaces;

/**
 * A secure payment cannot go on with the call as it is.
 */
public class SecurePaymentException extends Exception {
	private static final long serialVersionUID = 1L;

	public enum SecurePaymentFailReason {
		TOO_MANY_PARTICIPANTS("Secure payment is not allowed with more than one customer on the call"),
		NEW_PARTICIPANT("A participant cannot be added during a secure payment"),
		WARM_CONFERNCE("A warm conference is not allowed during a secure payment"),
		PARK_PARTICIPANT("A participant cannot be parked during a secure payment");

		private final String message;

		SecurePaymentFailReason(String message) {
			this.message = message;
		}
	}

	private final SecurePaymentFailReason reason;

	public SecurePaymentException(SecurePaymentFailReason reason) {
		// The enclosing class may read the nested enum's private field; a null reason fails here
		// with a NullPointerException.
		super(reason.message);
		this.reason = reason;
	}

	public SecurePaymentFailReason getReason() {
		return reason;
	}
}
