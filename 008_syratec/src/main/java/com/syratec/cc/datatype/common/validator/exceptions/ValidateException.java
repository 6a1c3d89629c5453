package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * A value does not pass the checks of its data type. The text that was checked is attached
 * as the validated value.
 */
public class ValidateException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null with the one-argument constructor unless the setter is called.
	 */
	private String validatedValue;

	public ValidateException(String message) {
		super(message);
	}

	/**
	 * @param invalidValue the object that does not pass; its text becomes the validated value
	 */
	public ValidateException(String message, Object invalidValue) {
		super(message);
		// String.valueOf turns a null object into the text "null", never into a null value.
		this.validatedValue = String.valueOf(invalidValue);
	}

	public String getValidatedValue() {
		return validatedValue;
	}

	public void setValidatedValue(String validatedValue) {
		this.validatedValue = validatedValue;
	}
}
