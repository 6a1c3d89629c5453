/*
 * Message-only subclass of IvrIteratorException; the second constructor also keeps the underlying
 * failure as the cause.
 */
package com.syratec.ivr.common.iterable;

@SuppressWarnings("serial")
public class IvrIteratorFieldDoesNotExistException extends IvrIteratorException {

	public IvrIteratorFieldDoesNotExistException(String msg) {
		super(msg);
	}
	
	public IvrIteratorFieldDoesNotExistException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
