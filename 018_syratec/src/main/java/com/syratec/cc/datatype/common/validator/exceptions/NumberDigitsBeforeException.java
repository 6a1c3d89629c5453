package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The number has more digits before the decimal point than allowed.
 */
public class NumberDigitsBeforeException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final int digitsBefore;

	/**
	 * The allowed count, not the one found. With 3, a value such as 1234.5 is over the limit.
	 */
	public NumberDigitsBeforeException(int digitsBefore) {
		super("More than " + digitsBefore + " digits before the decimal point");
		this.digitsBefore = digitsBefore;
	}

	public int getDigitsBefore() {
		return digitsBefore;
	}
}
