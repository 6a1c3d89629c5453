package com.syratec.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for passing on and showing exceptions.
 */
public final class ExceptionUtils {

	private ExceptionUtils() {
	}

	/** The exception and its causes, one per line ("Caused by: ..."). */
	public static String ex2str(Throwable t) {
		// A null t gives "null".
		StringBuilder sb = new StringBuilder(String.valueOf(t));
		// Stops when the chain comes back to t or a cause names itself as its cause, so such
		// chains do not loop forever.
		for (Throwable cause = t == null ? null : t.getCause(); cause != null && cause != t; cause = cause.getCause()) {
			sb.append("\nCaused by: ").append(cause);
			if (cause.getCause() == cause) {
				break;
			}
		}
		return sb.toString();
	}

	/** The full stack trace, as printed. */
	public static String stackTrace2str(Throwable t) {
		if (t == null) {
			return "null";
		}
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw, true));
		return sw.toString();
	}

	/** The throwable when it is an Exception, else the throwable wrapped in one. */
	public static Exception wrap(Throwable t) {
		return ThrowableWrapperException.wrap(t);
	}

	/** The throwable when it is a RuntimeException, else the throwable wrapped in one. */
	public static RuntimeException wrapRuntime(Throwable t) {
		// A RuntimeException is returned as is, so it is never wrapped twice.
		return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
	}

	/** The exception to throw for an enum constant a switch does not handle. */
	public static IllegalStateException unknownEnumValue(Enum<?> value) {
		// For a null value, only "Unknown value null" is given, since there is no class to name.
		return new IllegalStateException("Unknown value " + value
				+ (value == null ? "" : " of " + value.getDeclaringClass().getName()));
	}

	/** Throws t when it is an instance of the class; otherwise returns. */
	public static <E1 extends Throwable> void throwIfInstance(Throwable t, Class<E1> c1) throws E1 {
		// isInstance is false for a null t, so null never throws.
		if (c1.isInstance(t)) {
			throw c1.cast(t);
		}
	}

	public static <E1 extends Throwable, E2 extends Throwable> void throwIfInstance(Throwable t, Class<E1> c1, Class<E2> c2)
			throws E1, E2 {
		// Checked in the order given; t is thrown as the first class it matches.
		throwIfInstance(t, c1);
		throwIfInstance(t, c2);
	}

	public static <E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> void throwIfInstance(Throwable t,
			Class<E1> c1, Class<E2> c2, Class<E3> c3) throws E1, E2, E3 {
		throwIfInstance(t, c1, c2);
		throwIfInstance(t, c3);
	}
}
