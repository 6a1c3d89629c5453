package com.syratec.cc.datatype.common.formatter;

import com.syratec.cc.datatype.common.validator.exceptions.InvalidTimePeriodException;
import com.syratec.cc.datatype.common.validator.exceptions.TimePeriodIncorrectFormatException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;

import java.util.ArrayList;
import java.util.List;

/**
 * Time period (duration) fields. The database holds the period in milliseconds; it is shown and
 * typed with a pattern such as "hh:mm:ss.SSS" (the default). Pattern letters: d days, h or H
 * hours, m minutes, s seconds, S fractions of a second (one S tenths, SS hundredths, SSS
 * milliseconds); any other character stands for itself. The largest unit of the pattern takes the
 * whole of the period ("hh:mm" shows 30 hours as "30:00"), the others what is left of it; a
 * number is padded with zeros to the count of its letters.
 */
public final class TimePeriodFormatter implements Formatter<Long> {

	private final String format;

	/**
	 * @param format display pattern; null for the default one
	 */
	public TimePeriodFormatter(String format) {
		// Null gives the default pattern. An empty pattern is kept and fails in parsePattern on
		// first use.
		this.format = format != null ? format : FormatterFactory.DEFAULT_TIME_PERIOD_FORMAT;
	}

	public String getFormat() {
		return format;
	}

	@Override
	public Long convertFromDB(String s) throws ValidateException {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		try {
			// Database text is plain milliseconds, with no pattern.
			return Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			throw new InvalidTimePeriodException(s);
		}
	}

	@Override
	public Long convertFromUI(String s) throws ValidateException {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		// Read with this formatter's pattern, e.g. "01:30:00.000" in the default pattern gives
		// 5400000.
		return getMiliseconds(s.trim(), format);
	}

	@Override
	public String formatToDB(Long value) {
		return value != null ? value.toString() : null;
	}

	@Override
	public String formatToUI(Long value) {
		return value != null ? format(value, format, false) : "";
	}

	@Override
	public void visit(FormatterVisitor visitor) throws ValidateException {
		visitor.accept(this);
	}

	/**
	 * The period in the default pattern.
	 */
	public static String format(long milliseconds) {
		return format(milliseconds, FormatterFactory.DEFAULT_TIME_PERIOD_FORMAT, false);
	}

	/**
	 * The period in the pattern.
	 *
	 * @param round true rounds the period to the nearest smallest unit of the pattern; false drops
	 *              what the pattern does not show
	 */
	public static String format(long milliseconds, String pattern, boolean round) {
		List<Token> tokens = parsePattern(pattern);
		// Stays Long.MAX_VALUE only for a pattern that is all literal text; then nothing is
		// rounded.
		long smallest = Long.MAX_VALUE;
		for (Token t : tokens) {
			if (t.unit > 0) {
				smallest = Math.min(smallest, t.unit);
			}
		}
		boolean negative = milliseconds < 0;
		// The sign is written once in front and the parts come from the absolute value, e.g.
		// -90000 in "mm:ss" gives "-01:30".
		long rest = Math.abs(milliseconds);
		if (round && smallest != Long.MAX_VALUE) {
			// Rounds half up to the smallest unit. E.g. 1500 with "hh:mm:ss" becomes 2000 and
			// shows "00:00:02"; without rounding it shows "00:00:01".
			rest = (rest + smallest / 2) / smallest * smallest;
		}
		long[] values = split(tokens, rest);
		StringBuilder sb = new StringBuilder(negative ? "-" : "");
		for (int i = 0; i < tokens.size(); i++) {
			Token t = tokens.get(i);
			if (t.unit == 0) {
				sb.append(t.text);
			} else {
				String digits = Long.toString(values[i]);
				// Padded to the letter count but never cut, e.g. 30 hours in "h" shows "30".
				for (int k = digits.length(); k < t.width; k++) {
					sb.append('0');
				}
				sb.append(digits);
			}
		}
		return sb.toString();
	}

	/**
	 * Reads a period written in the pattern. Every part of the pattern must be present; a unit
	 * other than the largest one must stay below the next unit (at most 59 minutes, ...).
	 *
	 * @return the period in milliseconds
	 * @throws TimePeriodIncorrectFormatException when the text does not match the pattern
	 */
	public static long getMiliseconds(String value, String pattern) throws TimePeriodIncorrectFormatException {
		if (value == null || pattern == null) {
			throw new TimePeriodIncorrectFormatException(value);
		}
		List<Token> tokens = parsePattern(pattern);
		// Only the largest unit may reach or pass its next unit, because on output it takes the
		// whole of the period.
		long largest = 0;
		for (Token t : tokens) {
			largest = Math.max(largest, t.unit);
		}
		int pos = 0;
		long total = 0;
		for (Token t : tokens) {
			if (t.unit == 0) {
				// Literal text must match exactly at the current position.
				if (!value.startsWith(t.text, pos)) {
					throw new TimePeriodIncorrectFormatException(value);
				}
				pos += t.text.length();
				continue;
			}
			int start = pos;
			while (pos < value.length() && Character.isDigit(value.charAt(pos))) {
				pos++;
			}
			int count = pos - start;
			// A fraction may have no more digits than its letters. At most 18 digits keeps
			// parseLong in range.
			if (count == 0 || (t.fraction && count > t.width) || count > 18) {
				throw new TimePeriodIncorrectFormatException(value);
			}
			long number = Long.parseLong(value.substring(start, pos));
			// Apart from the largest unit, a unit must stay below the next unit of the pattern.
			// E.g. in "hh:mm", 60 minutes is rejected but 90 hours is accepted.
			if (t.fraction) {
				// "5" in an SSS part is half a second, as after a decimal point
				for (int k = count; k < t.width; k++) {
					number *= 10;
				}
			} else if (t.unit != largest && number * t.unit >= nextUnit(tokens, t.unit)) {
				throw new TimePeriodIncorrectFormatException(value);
			}
			total += number * t.unit;
		}
		// Text left over after the pattern makes the whole value invalid.
		if (pos != value.length()) {
			throw new TimePeriodIncorrectFormatException(value);
		}
		return total;
	}

	/** The smallest unit of the pattern that is larger than the given one. */
	private static long nextUnit(List<Token> tokens, long unit) {
		// Stays Long.MAX_VALUE when nothing is larger, which happens only for the largest unit.
		long next = Long.MAX_VALUE;
		for (Token t : tokens) {
			if (t.unit > unit) {
				next = Math.min(next, t.unit);
			}
		}
		return next;
	}

	private static long[] split(List<Token> tokens, long milliseconds) {
		long[] values = new long[tokens.size()];
		long rest = milliseconds;
		// the larger units take their part first
		List<Integer> order = new ArrayList<>();
		for (int i = 0; i < tokens.size(); i++) {
			if (tokens.get(i).unit > 0) {
				order.add(i);
			}
		}
		// Largest unit first wherever it stands in the pattern, so "ss:mm" still lets the minutes
		// take their share first.
		order.sort((a, b) -> Long.compare(tokens.get(b).unit, tokens.get(a).unit));
		for (int i : order) {
			Token t = tokens.get(i);
			// Each unit takes whole multiples of what the larger ones left. E.g. 5400000 in
			// "hh:mm" gives 1 and 30. Anything below the smallest unit is dropped.
			values[i] = rest / t.unit;
			rest -= values[i] * t.unit;
		}
		return values;
	}

	private static List<Token> parsePattern(String pattern) {
		// A null or empty pattern fails with IllegalArgumentException, not with a format
		// exception.
		if (pattern == null || pattern.isEmpty()) {
			throw new IllegalArgumentException("No time period pattern");
		}
		List<Token> tokens = new ArrayList<>();
		int i = 0;
		while (i < pattern.length()) {
			char c = pattern.charAt(i);
			int j = i;
			// A run of one character makes one token, and its length is the width, e.g. "hh" has
			// width 2.
			while (j < pattern.length() && pattern.charAt(j) == c) {
				j++;
			}
			int width = j - i;
			// Units in milliseconds: a day 86400000, an hour 3600000, a minute 60000, a second
			// 1000.
			switch (c) {
				case 'd':
					tokens.add(new Token(86400000L, width, false));
					break;
				case 'h':
				case 'H':
					tokens.add(new Token(3600000L, width, false));
					break;
				case 'm':
					tokens.add(new Token(60000L, width, false));
					break;
				case 's':
					tokens.add(new Token(1000L, width, false));
					break;
				case 'S':
					// More than three S still means milliseconds of width 3, so "SSSS" is read and
					// written with three digits.
					int digits = Math.min(width, 3);
					long unit = digits == 1 ? 100L : digits == 2 ? 10L : 1L;
					tokens.add(new Token(unit, digits, true));
					break;
				default:
					// Any other character, letters included, is literal text.
					tokens.add(new Token(pattern.substring(i, j)));
					break;
			}
			i = j;
		}
		return tokens;
	}

	/** A run of one pattern letter, or literal text (unit 0). */
	private static final class Token {
		/**
		 * unit is the milliseconds of one count. width is the padding and, for fractions, the most
		 * digits read.
		 */
		final long unit;
		final int width;
		final boolean fraction;
		final String text;

		Token(long unit, int width, boolean fraction) {
			this.unit = unit;
			this.width = width;
			this.fraction = fraction;
			this.text = null;
		}

		Token(String text) {
			this.unit = 0;
			this.width = 0;
			this.fraction = false;
			this.text = text;
		}
	}
}
