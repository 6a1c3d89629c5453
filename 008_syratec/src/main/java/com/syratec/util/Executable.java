package com.syratec.util;

/**
 * An action run on an argument, giving a result; may fail with E.
 */
public interface Executable<TResult, TArgument, E extends Exception> {

	/**
	 * E names the checked exception callers must handle.
	 */
	TResult execute(TArgument arg) throws E;
}
