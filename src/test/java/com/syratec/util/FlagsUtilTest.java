/*
 * Checks the bit-flag helpers on long words: setting, clearing and testing single bits, routing
 * wide bit numbers to the second and third word, and the digit-string form, where bit zero is
 * written first.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FlagsUtilTest {

	@Test
	void setAndUnsetSingleBits() {
		// Bit 63 is the top bit of one long and 64 lies past it, so isSet only reports false for
		// 64 while set rejects it.
		long flags = FlagsUtil.set(0L, 63);
		assertTrue(FlagsUtil.isSet(flags, 63));
		assertFalse(FlagsUtil.isSet(flags, 64));
		assertEquals(0L, FlagsUtil.unset(flags, 63));
		assertThrows(IllegalArgumentException.class, () -> FlagsUtil.set(0L, 64));
	}

	@Test
	void wideBitsGoToTheirWord() {
		// Bit 1 gives 2 in the first word, 70 gives 1 << 6 in the second (70 - 64) and 130 gives 1
		// << 2 in the third (130 - 128); each setter leaves the other words' bits out.
		int[] bits = { 1, 70, 130 };
		assertEquals(2L, FlagsUtil.setFlags(0, true, bits));
		assertEquals(1L << 6, FlagsUtil.setFlags2(0, true, bits));
		assertEquals(1L << 2, FlagsUtil.setFlags3(0, true, bits));
		assertTrue(FlagsUtil.isSet2(1L << 6, 70));
	}

	@Test
	void stringFormHasBitZeroFirst() {
		// Only position 1 holds '1'; the '2' at position 3 reads as false, and positions past the
		// four given characters are filled with false up to length 6.
		boolean[] flags = FlagsUtil.fromString("0102", 6);
		assertArrayEquals(new boolean[] { false, true, false, false, false, false }, flags);
		assertEquals("010000", FlagsUtil.asString(flags));
		long[] words = FlagsUtil.castFlags(flags);
		assertEquals(FlagsUtil.WORDS, words.length);
		assertEquals(2L, words[0]);
	}
}
