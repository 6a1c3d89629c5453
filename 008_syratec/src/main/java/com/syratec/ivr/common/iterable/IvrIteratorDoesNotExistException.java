/*
 * Message-only subclass of IvrIteratorException, so catching the base type also catches it.
 */
package com.syratec.ivr.common.iterable;

@SuppressWarnings("serial")
public class IvrIteratorDoesNotExistException extends IvrIteratorException {
	public IvrIteratorDoesNotExistException(String msg) {
		super(msg);
	}
}
