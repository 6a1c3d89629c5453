package com.syratec.util;

/**
 * Unchecked casts in one place.
 */
public final class CastUtils {

	private CastUtils() {
	}

	/** The object as the type the caller expects (not checked). */
	@SuppressWarnings("unchecked")
	public static <T> T cast(Object obj) {
		// Nothing is checked here; a wrong type fails with ClassCastException where the result is
		// used.
		return (T) obj;
	}
}
