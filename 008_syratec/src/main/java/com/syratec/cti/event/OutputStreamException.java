package com.syratec.cti.event;

/**
 * Base error that indicates that there is something wrong with
 * the OutputStream interface object.
 */
public class OutputStreamException extends Exception {
	
	/**
	 * Create an instance of OutputStreamException with a detail message.
	 * 
	 * @param msg
	 *            The message providing more details of the error
	 */
	public OutputStreamException(String msg) {
		// Checked exception thrown by OutputStream.write.
		super(msg);
	}

	/**
	 * Create an instance of OutputStreamException with a cause.
	 */
	public OutputStreamException(Throwable e) {
		// The message is taken from the cause, following Throwable's rules.
		super(e);
	}

	/**
	 * Create an instance of OutputStreamException with a detail message and
	 * a cause.
	 */
	public OutputStreamException(String msg, Throwable e) {
		super(msg, e);
	}

}
