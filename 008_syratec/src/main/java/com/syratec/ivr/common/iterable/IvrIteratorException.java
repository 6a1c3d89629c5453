/*
 * Checked base type of the iterator exceptions, so a single catch can handle every one of them.
 */
package com.syratec.ivr.common.iterable;

@SuppressWarnings("serial")
public class IvrIteratorException extends Exception {

	public IvrIteratorException(String msg) {
		super(msg);
	}
	public IvrIteratorException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
