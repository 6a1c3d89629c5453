package com.syratec.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;

/**
 * String helpers. All of them take null where a string is expected.
 */
public final class StrUtils {

	/** Width at which {@link #wrapText(String)} breaks lines. */
	public static final int DEFAULT_WRAP_WIDTH = 80;

	/**
	 * Character.isWhitespace is false for this character, so trim and rtrim keep it and only
	 * trimNBSP removes it.
	 */
	private static final char NBSP = '\u00A0';
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private StrUtils() {
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** True for null, empty, or whitespace only. */
	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** The object's string form; null stays null (never "null"). */
	public static String valueOf(Object obj) {
		return obj == null ? null : obj.toString();
	}

	public static boolean equals(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}

	/** Case-insensitive order in which null comes first. */
	public static int compareIgnoreCase(String s1, String s2) {
		if (s1 == null) {
			return s2 == null ? 0 : -1;
		}
		if (s2 == null) {
			return 1;
		}
		return s1.compareToIgnoreCase(s2);
	}

	/** "" for null, else the string itself. */
	public static String nonNullStr(String str) {
		return str == null ? "" : str;
	}

	/** The trimmed string, or null when it is null or nothing is left. */
	public static String nullTrimStr(String str) {
		if (str == null) {
			return null;
		}
		String trimmed = str.trim();
		return trimmed.length() == 0 ? null : trimmed;
	}

	public static String trim(String str) {
		return str == null ? null : str.trim();
	}

	/** Removes trailing whitespace only. */
	public static String rtrim(String str) {
		if (str == null) {
			return null;
		}
		int end = str.length();
		while (end > 0 && Character.isWhitespace(str.charAt(end - 1))) {
			end--;
		}
		return str.substring(0, end);
	}

	/** Trims whitespace and non-breaking spaces at both ends. */
	public static String trimNBSP(String str) {
		if (str == null) {
			return null;
		}
		int start = 0;
		int end = str.length();
		while (start < end && isSpaceOrNbsp(str.charAt(start))) {
			start++;
		}
		while (end > start && isSpaceOrNbsp(str.charAt(end - 1))) {
			end--;
		}
		return str.substring(start, end);
	}

	private static boolean isSpaceOrNbsp(char c) {
		return c == NBSP || Character.isWhitespace(c);
	}

	/** At most maxLength characters of the string, followed by the suffix when it was cut. */
	public static String crop(String str, int maxLength, String suffix) {
		if (str == null || str.length() <= maxLength) {
			return str;
		}
		// The result can exceed maxLength by the suffix's length: crop("abcdef", 3, "...") gives
		// "abc...".
		return str.substring(0, maxLength) + nonNullStr(suffix);
	}

	/** The first len characters (all when shorter, "" for a negative length). */
	public static String left(String str, long len) {
		if (str == null) {
			return null;
		}
		if (len <= 0) {
			return "";
		}
		// The length is compared as a long before the cast, so a length beyond the int range
		// returns the whole string.
		return len >= str.length() ? str : str.substring(0, (int) len);
	}

	/** The last len characters (all when shorter, "" for a negative length). */
	public static String right(String str, long len) {
		if (str == null) {
			return null;
		}
		if (len <= 0) {
			return "";
		}
		return len >= str.length() ? str : str.substring(str.length() - (int) len);
	}

	/** len characters from the (0-based) start, cut at the end of the string. */
	public static String subString(String str, long start, long len) {
		if (str == null) {
			return null;
		}
		// A negative start counts from 0, not from the end: subString("abcdef", -2, 3) gives
		// "abc".
		if (start < 0) {
			start = 0;
		}
		if (start >= str.length() || len <= 0) {
			return "";
		}
		// Summed as longs so that start + len cannot overflow; subString("abcdef", 4, 10) gives
		// "ef".
		long end = Math.min(start + len, str.length());
		return str.substring((int) start, (int) end);
	}

	/**
	 * Pads the string on the right with repeats of the padding string up to len characters. A
	 * string already that long, or an empty padding, is returned unchanged.
	 */
	public static String rightPad(String str, long len, String pad) {
		String value = nonNullStr(str);
		if (isEmpty(pad) || value.length() >= len) {
			return value;
		}
		StringBuilder sb = new StringBuilder(value);
		while (sb.length() < len) {
			sb.append(pad);
		}
		// Cuts a padding that overshoots: rightPad("ab", 5, "xy") gives "abxyx".
		sb.setLength((int) len);
		return sb.toString();
	}

	public static String concat(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			// A null part is appended as "null", unlike in join.
			sb.append(part);
		}
		return sb.toString();
	}

	public static String join(Object[] items, String separator) {
		return items == null ? null : join(Arrays.asList(items).iterator(), separator);
	}

	public static String join(Iterable<?> items, String separator) {
		return items == null ? null : join(items.iterator(), separator);
	}

	/** The items' string forms with the separator between them; a null item gives "". */
	public static String join(Iterator<?> items, String separator) {
		if (items == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		while (items.hasNext()) {
			if (!first) {
				// A null separator counts as "". Joining ["a", null, "b"] with "," gives "a,,b".
				sb.append(nonNullStr(separator));
			}
			first = false;
			Object item = items.next();
			if (item != null) {
				sb.append(item);
			}
		}
		return sb.toString();
	}

	/** Lower-case hexadecimal form of the bytes. */
	public static String bytesToHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The mask drops the sign extension: byte 0xA5 shifted right by 4 is -6, masked it is
			// 10, so the result is "a5".
			chars[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
			chars[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0F];
		}
		return new String(chars);
	}

	/**
	 * Breaks the text into lines of at most {@link #DEFAULT_WRAP_WIDTH} characters at spaces (a
	 * longer word stays whole), keeping the line breaks it already has.
	 */
	public static String wrapText(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Limit -1 keeps trailing empty lines, so "a\n" still ends in a line break.
		String[] lines = text.split("\n", -1);
		for (int l = 0; l < lines.length; l++) {
			if (l > 0) {
				sb.append('\n');
			}
			int lineLength = 0;
			// split(" ") drops trailing empty strings, so spaces at the end of a line are lost.
			for (String word : lines[l].split(" ")) {
				// The 1 counts the space before the word. A word that starts a line is never
				// split.
				if (lineLength > 0 && lineLength + 1 + word.length() > DEFAULT_WRAP_WIDTH) {
					sb.append('\n');
					lineLength = 0;
				} else if (lineLength > 0) {
					sb.append(' ');
					lineLength++;
				}
				sb.append(word);
				lineLength += word.length();
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces, in the document's text, every match of each field holder of the keeper (a
	 * case-insensitive pattern) by the field's value ("" when it has none).
	 */
	public static void substituteFieldHolders(AbstractDocument doc, StringFieldKeeper fieldKeeper) {
		for (Object id : fieldKeeper.getIds()) {
			Pattern holder = Pattern.compile(fieldKeeper.getFieldHolder(id), Pattern.CASE_INSENSITIVE);
			String value = nonNullStr(valueOf(fieldKeeper.getValue(id)));
			try {
				// Read again for each field, so a later field's holder also matches text inserted
				// for earlier fields.
				String text = doc.getText(0, doc.getLength());
				Matcher m = holder.matcher(text);
				int shift = 0;
				while (m.find()) {
					// Offsets come from the text as read, so each is moved by the length changes
					// of earlier replacements: "{name}" (6) replaced by "Al" (2) moves later
					// matches back by 4.
					int offset = m.start() + shift;
					doc.replace(offset, m.end() - m.start(), value, null);
					shift += value.length() - (m.end() - m.start());
				}
			} catch (BadLocationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
