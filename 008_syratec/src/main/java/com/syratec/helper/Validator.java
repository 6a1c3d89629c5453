package com.syratec.helper;

/**
 * Checks a value; throws E when it is not valid.
 */
public interface Validator<T, E extends Exception> {

	/**
	 * Returns normally when the value is valid; otherwise throws E.
	 */
	void validate(T value) throws E;
}
