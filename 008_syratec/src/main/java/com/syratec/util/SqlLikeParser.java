package com.syratec.util;

import java.util.regex.Pattern;

/**
 * Matches text against an SQL LIKE pattern: '%' stands for any characters, '_' for one, and
 * '\' takes the next character literally.
 */
public final class SqlLikeParser {

	private SqlLikeParser() {
	}

	/** Whether the value matches the pattern (a null value or pattern matches nothing). */
	public static boolean match(boolean ignoreCase, String pattern, String value) {
		if (pattern == null || value == null) {
			return false;
		}
		return toRegex(pattern, ignoreCase).matcher(value).matches();
	}

	static Pattern toRegex(String like, boolean ignoreCase) {
		StringBuilder regex = new StringBuilder();
		StringBuilder literal = new StringBuilder();
		for (int i = 0; i < like.length(); i++) {
			char c = like.charAt(i);
			// A trailing backslash has nothing to escape, so it stays a literal backslash.
			if (c == '\\' && i + 1 < like.length()) {
				literal.append(like.charAt(++i));
			} else if (c == '%' || c == '_') {
				if (literal.length() > 0) {
					// Literal runs are quoted so that regex characters match themselves: "a.b%"
					// becomes \Qa.b\E.*
					regex.append(Pattern.quote(literal.toString()));
					literal.setLength(0);
				}
				regex.append(c == '%' ? ".*" : ".");
			} else {
				literal.append(c);
			}
		}
		if (literal.length() > 0) {
			regex.append(Pattern.quote(literal.toString()));
		}
		// DOTALL lets '%' and '_' match line breaks too.
		int flags = Pattern.DOTALL | (ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
		return Pattern.compile(regex.toString(), flags);
	}
}
