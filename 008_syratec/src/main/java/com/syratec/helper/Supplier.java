package com.syratec.helper;

/**
 * Gives a value each time it is asked.
 */
@FunctionalInterface
public interface Supplier<T> {

	/**
	 * May give a new or the same value each call.
	 */
	T get();
}
