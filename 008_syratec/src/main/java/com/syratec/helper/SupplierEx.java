package com.syratec.helper;

/**
 * A supplier that may throw E.
 */
@FunctionalInterface
public interface SupplierEx<T, E extends Exception> {

	/**
	 * Like Supplier, but get may throw the checked exception E.
	 */
	T get() throws E;
}
