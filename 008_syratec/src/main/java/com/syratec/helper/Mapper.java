package com.syratec.helper;

/**
 * Maps values of one form to the other and back.
 */
public interface Mapper<F, S> {

	/**
	 * Converts one value of F into the matching value of S.
	 */
	S firstToSecond(F first);

	/**
	 * The reverse direction, converting a value of S into F.
	 */
	F secondToFirst(S second);
}
