package com.syratec.util;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * {@link String#format} that never fails: when the arguments do not fit the format, the format
 * and the arguments are given as they are.
 */
public final class SafeFormat {

	private SafeFormat() {
	}

	public static String format(String format, Object... args) {
		try {
			return String.format(format, args);
		} catch (IllegalFormatException | NullPointerException e) {
			// A null format gives "null [...]"; e.g. "%d x" with "abc" gives "%d x [abc]".
			return format + " " + Arrays.toString(args);
		}
	}
}
