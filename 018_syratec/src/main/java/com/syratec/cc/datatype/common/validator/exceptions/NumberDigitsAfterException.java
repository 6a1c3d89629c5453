package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The number has more digits after the decimal point than allowed.
 */
public class NumberDigitsAfterException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final int digitsAfter;

	/**
	 * The allowed count, not the one found. With 2, a value such as 1.234 is over the limit.
	 */
	public NumberDigitsAfterException(int digitsAfter) {
		super("More than " + digitsAfter + " digits after the decimal point");
		this.digitsAfter = digitsAfter;
	}

	public int getDigitsAfter() {
		return digitsAfter;
	}
}
