/*
 * Reports several chosen items where only one is allowed. The message prints the collection with
 * its toString, and getValues returns that same collection reference.
 */
package com.syratec.cc.datatype.common.validator.exceptions;

import java.util.Collection;

/**
 * Several items are chosen where only one may be.
 */
public class SingleSelectionException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final Collection<?> values;

	public SingleSelectionException(Collection<?> values) {
		super("Only one of " + values + " can be selected");
		this.values = values;
	}

	public Collection<?> getValues() {
		return values;
	}
}
