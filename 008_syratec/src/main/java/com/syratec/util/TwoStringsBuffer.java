package com.syratec.util;

/**
 * Builds two texts at once: a short one and a full one. What is added with add/adds goes into
 * both; what is added with add2/add2s goes into the full one only.
 */
public class TwoStringsBuffer {

	private final StringBuilder shortText = new StringBuilder();
	private final StringBuilder fullText = new StringBuilder();

	/** Adds the formatted text ({@link String#format}) to both texts. */
	public TwoStringsBuffer add(String format, Object... args) {
		// The text is a format string: a literal % must go through adds instead.
		return adds(String.format(format, args));
	}

	/** Adds the text to both texts. */
	public TwoStringsBuffer adds(String text) {
		shortText.append(text);
		fullText.append(text);
		// Returns this, so calls can be chained.
		return this;
	}

	/** Adds the formatted text to the full text only. */
	public TwoStringsBuffer add2(String format, Object... args) {
		// Same as add: a literal % must go through add2s.
		return add2s(String.format(format, args));
	}

	/** Adds the text to the full text only. */
	public TwoStringsBuffer add2s(String text) {
		fullText.append(text);
		return this;
	}

	/** The short text. */
	public String str1() {
		return shortText.toString();
	}

	/** The full text. */
	public String str2() {
		return fullText.toString();
	}
}
