package com.syratec.cc.datatype.common.validator.exceptions;

import java.util.Collection;

/**
 * A value is not one of the allowed items.
 */
public class NotFromSetException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final Collection<?> values;

	/**
	 * The allowed items, not the rejected value. They are kept as the same collection, not a copy.
	 */
	public NotFromSetException(Collection<?> values) {
		super("Value is not one of " + values);
		this.values = values;
	}

	public Collection<?> getValues() {
		return values;
	}
}
