/*
 * Encodes bytes as Base64 text and decodes it back, using one alphabet and its reverse table built
 * once at class load; encode packs each 3 bytes into 4 characters and pads a short last group with
 * '=', and decode undoes this quad by quad, rejecting bad characters, misplaced padding and
 * incomplete quads.
 */
package com.syratec.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base64 (RFC 2045 alphabet, '=' padding). Encoded text is broken into lines of 76 characters
 * unless {@link #DONT_BREAK_LINES} is given; decoding skips white space.
 */
public final class Base64 {

	/** Option of {@link #encode(byte[], int)}: one line, whatever the length. */
	public static final int DONT_BREAK_LINES = 8;

	private static final int LINE_LENGTH = 76;
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	private static final int[] VALUES = new int[128];

	static {
		// Characters outside the alphabet keep -1, which decode rejects.
		java.util.Arrays.fill(VALUES, -1);
		for (int i = 0; i < ALPHABET.length; i++) {
			VALUES[ALPHABET[i]] = i;
		}
	}

	private Base64() {
	}

	public static String encode(byte[] data) {
		return encode(data, 0);
	}

	/** The UTF-8 bytes of the text, encoded. */
	public static String encode(String text) {
		return encode(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String encode(byte[] data, int options) {
		boolean breakLines = (options & DONT_BREAK_LINES) == 0;
		// Room for 4 characters per started 3-byte group, plus one newline per 57 bytes, since 57
		// bytes fill one 76-character line.
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4 + data.length / 57 + 1);
		int lineLength = 0;
		for (int i = 0; i < data.length; i += 3) {
			int b0 = data[i] & 0xFF;
			int b1 = i + 1 < data.length ? data[i + 1] & 0xFF : 0;
			int b2 = i + 2 < data.length ? data[i + 2] & 0xFF : 0;
			// The newline goes before a group and only once a line is full, so the text never ends
			// with one.
			if (breakLines && lineLength == LINE_LENGTH) {
				sb.append('\n');
				lineLength = 0;
			}
			// Example: bytes 0x4D 0x61 give the indexes 19, 22 and 4, i.e. "TWE", then '=' for the
			// missing third byte.
			sb.append(ALPHABET[b0 >> 2]);
			sb.append(ALPHABET[((b0 & 0x03) << 4) | (b1 >> 4)]);
			sb.append(i + 1 < data.length ? ALPHABET[((b1 & 0x0F) << 2) | (b2 >> 6)] : '=');
			sb.append(i + 2 < data.length ? ALPHABET[b2 & 0x3F] : '=');
			lineLength += 4;
		}
		return sb.toString();
	}

	/**
	 * @throws IllegalArgumentException when the text is not Base64
	 */
	public static byte[] decode(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(text.length() * 3 / 4);
		int[] quad = new int[4];
		int n = 0;
		int padding = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				continue;
			}
			if (c == '=') {
				padding++;
				quad[n++] = 0;
			} else {
				// Padding may only end the text; VALUES has 128 entries, so wider characters are
				// rejected before they are used as an index.
				if (padding > 0 || c >= 128 || VALUES[c] < 0) {
					throw new IllegalArgumentException("Not Base64: illegal character '" + c + "' at " + i);
				}
				quad[n++] = VALUES[c];
			}
			if (n == 4) {
				if (padding > 2) {
					throw new IllegalArgumentException("Not Base64: too much padding");
				}
				out.write((quad[0] << 2) | (quad[1] >> 4));
				if (padding < 2) {
					out.write(((quad[1] & 0x0F) << 4) | (quad[2] >> 2));
				}
				if (padding < 1) {
					out.write(((quad[2] & 0x03) << 6) | quad[3]);
				}
				n = 0;
				if (padding > 0) {
					// After a padded quad, any further character fails: a letter through the
					// padding check above, and '=' by reaching too much padding.
					padding = 3;
				}
			}
		}
		if (n != 0) {
			throw new IllegalArgumentException("Not Base64: length is not a multiple of 4");
		}
		return out.toByteArray();
	}
}
