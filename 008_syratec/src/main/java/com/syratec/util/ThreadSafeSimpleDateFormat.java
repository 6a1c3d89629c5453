/*
 * Formats and parses dates with a SimpleDateFormat built from the stored pattern and locale, one
 * per thread. The time zone and leniency are kept on the shared object in volatile fields. get()
 * copies them onto the calling thread's format before each call, so a change made by any thread
 * applies to every thread's next call. clone makes a new instance with the same settings and its
 * own per-thread formats.
 */
package com.syratec.util;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A SimpleDateFormat that may be shared by threads: each thread formats and parses with its own
 * copy.
 */
public class ThreadSafeSimpleDateFormat extends DateFormat {

	private static final long serialVersionUID = 1L;

	private final String pattern;
	private final Locale locale;
	/**
	 * This starts as the default zone at construction. Being volatile, a change made by one thread
	 * is seen by the others at their next get().
	 */
	private volatile TimeZone timeZone;
	private volatile boolean lenient = true;
	private transient ThreadLocal<SimpleDateFormat> formats;

	public ThreadSafeSimpleDateFormat(String pattern) {
		this(pattern, Locale.getDefault());
	}

	public ThreadSafeSimpleDateFormat(String pattern, Locale locale) {
		this.pattern = pattern;
		this.locale = locale;
		this.timeZone = TimeZone.getDefault();
		// checks the pattern at once, as SimpleDateFormat does
		new SimpleDateFormat(pattern, locale);
	}

	private SimpleDateFormat get() {
		if (formats == null) {
			synchronized (this) {
				if (formats == null) {
					formats = new ThreadLocal<SimpleDateFormat>();
				}
			}
		}
		SimpleDateFormat format = formats.get();
		if (format == null) {
			format = new SimpleDateFormat(pattern, locale);
			formats.set(format);
		}
		// These are set on every call, not only when the copy is created, because either field may
		// have changed since this thread's format was made.
		format.setTimeZone(timeZone);
		format.setLenient(lenient);
		return format;
	}

	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
		return get().format(date, toAppendTo, fieldPosition);
	}

	@Override
	public Date parse(String source, ParsePosition pos) {
		return get().parse(source, pos);
	}

	@Override
	public void setTimeZone(TimeZone zone) {
		this.timeZone = zone;
	}

	@Override
	public TimeZone getTimeZone() {
		return timeZone;
	}

	@Override
	public void setLenient(boolean lenient) {
		this.lenient = lenient;
	}

	@Override
	public boolean isLenient() {
		return lenient;
	}

	public String toPattern() {
		return pattern;
	}

	@Override
	public Object clone() {
		// A new instance gets its own ThreadLocal, so the copy and the original never share a
		// thread's format. Changing one of them later leaves the other as it was.
		ThreadSafeSimpleDateFormat copy = new ThreadSafeSimpleDateFormat(pattern, locale);
		copy.timeZone = timeZone;
		copy.lenient = lenient;
		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ThreadSafeSimpleDateFormat)) {
			return false;
		}
		ThreadSafeSimpleDateFormat other = (ThreadSafeSimpleDateFormat) obj;
		// Leniency is not compared here. Hashing on the pattern alone stays consistent with this
		// check.
		return pattern.equals(other.pattern) && locale.equals(other.locale) && timeZone.equals(other.timeZone);
	}

	@Override
	public int hashCode() {
		return pattern.hashCode();
	}
}
