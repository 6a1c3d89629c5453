/*
 * Formats and parses numbers with a DecimalFormat built from the stored pattern and locale, one
 * per thread. Every format and parse call goes through get(), which first makes the ThreadLocal if
 * needed and then builds the calling thread's DecimalFormat on its first use. Only the pattern and
 * locale reach those copies. Settings changed through the inherited NumberFormat setters on this
 * object are not applied to them.
 */
package com.syratec.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * A DecimalFormat that may be shared by threads: each thread formats and parses with its own
 * copy.
 */
public class ThreadSafeDecimalFormat extends NumberFormat {

	private static final long serialVersionUID = 1L;

	private final String pattern;
	private final Locale locale;
	/**
	 * Being transient, this is null again after deserialization, and get() then makes a new one.
	 */
	private transient ThreadLocal<DecimalFormat> formats;

	public ThreadSafeDecimalFormat(String pattern) {
		this(pattern, Locale.getDefault());
	}

	public ThreadSafeDecimalFormat(String pattern, Locale locale) {
		this.pattern = pattern;
		this.locale = locale;
		// checks the pattern at once, as DecimalFormat does
		new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale));
	}

	private DecimalFormat get() {
		// This is created under the lock and checked a second time, so that two threads finding it
		// null do not each install a ThreadLocal of their own.
		if (formats == null) {
			synchronized (this) {
				if (formats == null) {
					formats = new ThreadLocal<DecimalFormat>();
				}
			}
		}
		DecimalFormat format = formats.get();
		if (format == null) {
			format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale));
			formats.set(format);
		}
		return format;
	}

	@Override
	public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
		return get().format(number, toAppendTo, pos);
	}

	@Override
	public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
		return get().format(number, toAppendTo, pos);
	}

	@Override
	public Number parse(String source, ParsePosition parsePosition) {
		return get().parse(source, parsePosition);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality needs both pattern and locale to match. Hashing on the pattern alone still
		// agrees with this, because equal objects share a pattern.
		return obj instanceof ThreadSafeDecimalFormat && pattern.equals(((ThreadSafeDecimalFormat) obj).pattern)
				&& locale.equals(((ThreadSafeDecimalFormat) obj).locale);
	}

	@Override
	public int hashCode() {
		return pattern.hashCode();
	}
}
