package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * A value is required but empty.
 */
public class EmptyValueException extends ValidateException {
	private static final long serialVersionUID = 1L;

	/**
	 * Nothing is stored, since an empty value has nothing to report.
	 */
	public EmptyValueException() {
		super("Value is required");
	}
}
