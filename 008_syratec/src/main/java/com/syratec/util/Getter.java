package com.syratec.util;

/**
 * Gets a value of type T out of an object of type F.
 */
public interface Getter<F, T> {

	/**
	 * IteratorDecorator calls this once for each element its next returns.
	 */
	T get(F obj);
}
