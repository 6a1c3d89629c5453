/*
 * Thrown when a selection or read would land outside the list's valid indexes.
 */
package com.syratec.ivr.common.iterable;

@SuppressWarnings("serial")
public class IvrIteratorOutOfRangeException extends IvrIteratorException {

	public IvrIteratorOutOfRangeException(String msg) {
		super(msg);
	}
}
