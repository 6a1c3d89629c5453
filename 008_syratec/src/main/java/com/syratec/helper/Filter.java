package com.syratec.helper;

/**
 * Tells which objects pass.
 */
public interface Filter<T> {

	/**
	 * Returns true when obj passes this filter.
	 */
	boolean verify(T obj);
}
