package com.syratec.util;

/**
 * Makes {@link Closer1} instances.
 */
public final class Closer {

	private Closer() {
	}

	/** A closer whose close throws exceptions of the given type. */
	public static <E extends Throwable> Closer1<E> create(Class<E> exceptionType) {
		// The class argument only fixes E and is not used otherwise.
		return new Closer1<E>();
	}
}
