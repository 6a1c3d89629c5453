/*
 * Helpers for passing exceptions through CompletionException: they wrap into it, unwrap from it,
 * and adapt checked suppliers and runnables into java.util.function types that rethrow as
 * RuntimeException.
 */
package com.syratec.cc.campaign.lf.impl;

import com.syratec.helper.CheckedRunnable;
import com.syratec.helper.CheckedSupplier;
import com.google.common.base.MoreObjects;

import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import org.apache.commons.lang.Validate;

public class CFUtil {

	/**
	 * A CompletionException is returned unchanged, so repeated wrapping never nests. Any other
	 * exception becomes the cause of a new one. A null error fails validation.
	 */
	public static CompletionException wrap(final Exception error) {

		Validate.notNull(error, "error");

		if (error instanceof CompletionException) {
			return (CompletionException) error;
		} else {
			return new CompletionException(error);
		}
	}

	/**
	 * Removes one layer of ExecutionException or CompletionException. If such a wrapper has no
	 * cause, the wrapper itself is returned. Other throwables pass through untouched.
	 */
	public static Throwable unwrap(final Throwable error) {

		Validate.notNull(error);

		if (error instanceof ExecutionException || error instanceof CompletionException) {
			return MoreObjects.firstNonNull(error.getCause(), error);
		} else {
			return error;
		}
	}

	public static <R, E extends Exception> Supplier<R> wrapToUnchecked(final CheckedSupplier<R, E> supplier) {

		return () -> {
			try {
				return supplier.get();
			} catch (final Exception error) {
				throw new RuntimeException(error);
			}
		};
	}

	public static <E extends Exception> Runnable wrapToUnchecked(final CheckedRunnable<E> runnable) {

		return () -> {
			try {
				runnable.run();
			} catch (final Exception error) {
				throw new RuntimeException(error);
			}
		};
	}

	private CFUtil() {}
}
