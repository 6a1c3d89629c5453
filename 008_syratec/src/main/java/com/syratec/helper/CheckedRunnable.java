package com.syratec.helper;

/**
 * A job that may throw the checked exception E.
 */
@FunctionalInterface
public interface CheckedRunnable<E extends Throwable> {

	/**
	 * Lets lambdas that throw checked exceptions be passed without wrapping.
	 */
	void run() throws E;
}
