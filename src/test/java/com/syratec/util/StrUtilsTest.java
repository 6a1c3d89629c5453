/*
 * Checks string helpers on edge inputs: blank to null, left, right and subString clamped to the
 * string, padding, joining with nulls, cropping with a suffix and wrapping.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StrUtilsTest {

	@Test
	void nullTrimStrGivesNullForBlank() {
		assertNull(StrUtils.nullTrimStr("   "));
		assertEquals("bob", StrUtils.nullTrimStr(" bob "));
	}

	@Test
	void ivrStringFunctionsClampToTheString() {
		assertEquals("he", StrUtils.left("hello", 2));
		assertEquals("hello", StrUtils.right("hello", 99));
		// Start 7 lies past the end of "hello", giving ""; start 2 with length 2 gives "ll".
		assertEquals("", StrUtils.subString("hello", 7, 2));
		assertEquals("ll", StrUtils.subString("hello", 2, 2));
		// "ab" is padded to 5 by repeating "XY" and cutting the last repeat: ab, XY, X; a longer
		// string stays as it is.
		assertEquals("abXYX", StrUtils.rightPad("ab", 5, "XY"));
		assertEquals("abc", StrUtils.rightPad("abc", 2, "-"));
	}

	@Test
	void joinSkipsNullItemsButKeepsSeparators() {
		assertEquals("1,,3", StrUtils.join(Arrays.asList(1, null, 3), ","));
	}

	@Test
	void cropAddsSuffixOnlyWhenCut() {
		assertEquals("abc", StrUtils.crop("abc", 3, "..."));
		// Cutting "abc" to 2 and appending "..." gives five characters, more than the limit.
		assertEquals("ab...", StrUtils.crop("abc", 2, "..."));
	}

	@Test
	void wrapTextBreaksLongLinesAtSpaces() {
		String word = "0123456789";
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			text.append(word).append(' ');
		}
		// Twelve ten-character words with spaces make 131 characters; every wrapped line must fit
		// DEFAULT_WRAP_WIDTH.
		for (String line : StrUtils.wrapText(text.toString().trim()).split("\n")) {
			assertTrue(line.length() <= StrUtils.DEFAULT_WRAP_WIDTH, line);
		}
	}
}
