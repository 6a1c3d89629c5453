/*
 * Checked exception with the four standard constructors. The reply format helper builds one with a
 * message to report a reply type it does not recognize.
 */
package com.syratec.scc.gr;

public class UnsupportedGrSccReplyMsgTypeException extends Exception {

	private static final long serialVersionUID = 1069899777360741534L;

	public UnsupportedGrSccReplyMsgTypeException() {
		super();
	}

	public UnsupportedGrSccReplyMsgTypeException(String message) {
		super(message);
	}

	public UnsupportedGrSccReplyMsgTypeException(Throwable cause) {
		super(cause);
	}

	public UnsupportedGrSccReplyMsgTypeException(String message, Throwable cause) {
		super(message, cause);
	}

}
