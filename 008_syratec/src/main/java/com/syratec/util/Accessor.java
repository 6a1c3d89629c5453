package com.syratec.util;

/**
 * Reads and writes a value of type T (e.g. the current choice of a form's model).
 */
public interface Accessor<T> {

	/**
	 * The value at call time; implementations decide whether null is allowed.
	 */
	T get();

	void set(T value);
}
