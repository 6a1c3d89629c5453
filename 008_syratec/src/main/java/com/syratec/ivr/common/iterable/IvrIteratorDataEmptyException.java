/*
 * Thrown when selectNextItem is asked to move through a list with no items.
 */
package com.syratec.ivr.common.iterable;

@SuppressWarnings("serial")
public class IvrIteratorDataEmptyException extends IvrIteratorException {

	public IvrIteratorDataEmptyException(String msg) {
		super(msg);
	}
}
