package com.syratec.inf.report;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers of the report server.
 */
public final class ReportUtil {

	private ReportUtil() {
	}

	/** The value is one of the given ones (by equals). */
	@SafeVarargs
	public static <T> boolean in(T value, T... values) {
		if (values == null) {
			return false;
		}
		for (T v : values) {
			if (v == null ? value == null : v.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** The first value that is not null, or null. */
	@SafeVarargs
	public static <T> T coalesce(T... values) {
		if (values == null) {
			return null;
		}
		for (T v : values) {
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	public static long coalesce(Long value, long defaultValue) {
		return value != null ? value : defaultValue;
	}

	public static double coalesce(Double value, double defaultValue) {
		return value != null ? value : defaultValue;
	}

	/** Equal, two nulls included. */
	public static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static String getFullStackTrace(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
