package com.syratec.helper;

/**
 * A function from A to R that may throw E.
 */
@FunctionalInterface
public interface FunctionEx<A, R, E extends Exception> {

	/**
	 * Same shape as Function; E must be an Exception.
	 */
	R apply(A arg) throws E;
}
