/*
 * Reports text that does not match a pattern; the pattern string appears in the message and
 * getRegexp returns it.
 */
package com.syratec.cc.datatype.common.validator.exceptions;

/**
 * The text does not match the pattern.
 */
public class RegexpException extends ValidateException {
	private static final long serialVersionUID = 1L;

	private final String regexp;

	public RegexpException(String regexp) {
		super("Value does not match " + regexp);
		this.regexp = regexp;
	}

	public String getRegexp() {
		return regexp;
	}
}
