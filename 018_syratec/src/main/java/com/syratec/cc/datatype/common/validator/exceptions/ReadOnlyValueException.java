package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * A read-only field was given a value other than the one it holds.
 */
public class ReadOnlyValueException extends ValidateException {
	private static final long serialVersionUID = 1L;

	public ReadOnlyValueException(String value) {
		// The offered value goes to the base class along with the message.
		super("Value is read-only", value);
	}
}
