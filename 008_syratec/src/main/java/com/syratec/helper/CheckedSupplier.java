package com.syratec.helper;

/**
 * A supplier that may throw the checked exception E.
 */
@FunctionalInterface
public interface CheckedSupplier<T, E extends Throwable> {

	/**
	 * Lets lambdas that throw checked exceptions be passed without wrapping.
	 */
	T get() throws E;
}
