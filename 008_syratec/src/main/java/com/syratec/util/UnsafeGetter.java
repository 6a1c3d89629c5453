package com.syratec.util;

/**
 * Gets a T out of an F; may fail with E.
 */
public interface UnsafeGetter<F, T, E extends Exception> {

	/**
	 * E may be a checked exception, passed to the caller unwrapped.
	 */
	T get(F obj) throws E;
}
