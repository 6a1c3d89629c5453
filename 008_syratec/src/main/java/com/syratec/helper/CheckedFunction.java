package com.syratec.helper;

/**
 * A function that may throw the checked exception E.
 */
@FunctionalInterface
public interface CheckedFunction<T, R, E extends Throwable> {

	/**
	 * Lets lambdas that throw checked exceptions be passed without wrapping.
	 */
	R apply(T t) throws E;
}
