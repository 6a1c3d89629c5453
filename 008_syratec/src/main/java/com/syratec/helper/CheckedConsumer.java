package com.syratec.helper;

/**
 * Takes a value; may throw the checked exception E.
 */
@FunctionalInterface
public interface CheckedConsumer<T, E extends Throwable> {

	/**
	 * Lets lambdas that throw checked exceptions be passed without wrapping.
	 */
	void accept(T t) throws E;
}
