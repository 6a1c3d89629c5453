package com.syratec.helper;

/**
 * Takes the value it is given.
 */
public interface Consumer<T> {

	/**
	 * Takes the value; nothing is returned to the caller.
	 */
	void set(T value);
}
