package com.syratec.util;

/**
 * Joins the parts given to the varargs methods of {@link com.syratec.util.interfaces.Logger}.
 */
final class LoggerParts {

	private LoggerParts() {
	}

	/** The Throwable given as the last part, or null (then every part is text). */
	static Throwable throwable(Object[] parts) {
		// length > 1: a Throwable given alone is the message, so error(e) logs e's text with no
		// stack.
		if (parts != null && parts.length > 1 && parts[parts.length - 1] instanceof Throwable) {
			return (Throwable) parts[parts.length - 1];
		}
		return null;
	}

	/** The parts joined, without the trailing Throwable. */
	static String message(Object[] parts) {
		if (parts == null) {
			// A null array gives the text "null".
			return "null";
		}
		int count = throwable(parts) != null ? parts.length - 1 : parts.length;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// Parts are joined with no separator, e.g. ("id ", 7, " gone") gives "id 7 gone"; a
			// null part appends "null".
			sb.append(parts[i]);
		}
		return sb.toString();
	}
}
