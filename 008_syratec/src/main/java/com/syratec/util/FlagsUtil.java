package com.syratec.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Bit flags held in a long (bits 0..63), in an array of booleans, or in a string of '0'/'1'
 * characters where character i is bit i (the form kept in the database).
 */
public final class FlagsUtil {

	/** Bits in one flags word. */
	public static final int WORD_SIZE = 64;
	/** Words of the wide flags (flags, flags2, flags3, flags4). */
	public static final int WORDS = 4;

	private FlagsUtil() {
	}

	public static boolean isSet(long flags, int bit) {
		// The range check is needed because Java takes a long shift count modulo 64: without it,
		// bit 64 would test bit 0. An out-of-range bit reads as not set.
		return bit >= 0 && bit < WORD_SIZE && (flags & (1L << bit)) != 0;
	}

	public static boolean isSet(boolean[] flags, int bit) {
		// A null array or an out-of-range bit reads as not set.
		return flags != null && bit >= 0 && bit < flags.length && flags[bit];
	}

	/** Whether the bit (64..127) is set in the second flags word. */
	public static boolean isSet2(long flags2, int bit) {
		// For example, bit 70 tests bit 6 of flags2. A bit below 64 becomes negative and reads as
		// not set.
		return isSet(flags2, bit - WORD_SIZE);
	}

	/** Whether the bit (128..191) is set in the third flags word. */
	public static boolean isSet3(long flags3, int bit) {
		return isSet(flags3, bit - 2 * WORD_SIZE);
	}

	public static boolean isNotSet(long flags, int bit) {
		return !isSet(flags, bit);
	}

	public static boolean isNotSet(boolean[] flags, int bit) {
		return !isSet(flags, bit);
	}

	/** True when at least one of the bits is set. */
	public static boolean isSetAny(long flags, int... bits) {
		for (int bit : bits) {
			if (isSet(flags, bit)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isSetAny(boolean[] flags, int... bits) {
		for (int bit : bits) {
			if (isSet(flags, bit)) {
				return true;
			}
		}
		return false;
	}

	/** True when every one of the bits is set. */
	public static boolean isSetAll(long flags, int... bits) {
		for (int bit : bits) {
			if (!isSet(flags, bit)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isSetAll(boolean[] flags, int... bits) {
		for (int bit : bits) {
			if (!isSet(flags, bit)) {
				return false;
			}
		}
		return true;
	}

	public static long set(long flags, int bit) {
		return set(flags, bit, true);
	}

	public static long unset(long flags, int bit) {
		return set(flags, bit, false);
	}

	public static long set(long flags, int bit, boolean value) {
		checkBit(bit);
		// Unlike isSet, an out-of-range bit throws here instead of being ignored.
		return value ? flags | (1L << bit) : flags & ~(1L << bit);
	}

	/** Sets or clears the bit in place. */
	public static void set(boolean[] flags, int bit, boolean value) {
		// No range check here: an index outside the array throws ArrayIndexOutOfBoundsException.
		flags[bit] = value;
	}

	public static void set(boolean[] flags, int bit) {
		set(flags, bit, true);
	}

	public static void unset(boolean[] flags, int bit) {
		set(flags, bit, false);
	}

	/** Sets or clears the bit in place, atomically. */
	public static void set(AtomicLong flags, int bit, boolean value) {
		// Retries when another thread changed the word between get and compareAndSet, so no
		// concurrent change is lost. A bad bit throws before anything changes.
		long old;
		do {
			old = flags.get();
		} while (!flags.compareAndSet(old, set(old, bit, value)));
	}

	private static void checkBit(int bit) {
		if (bit < 0 || bit >= WORD_SIZE) {
			throw new IllegalArgumentException("flag bit out of range 0.." + (WORD_SIZE - 1) + ": " + bit);
		}
	}

	/** Sets (turnOn) or clears the bits 0..63 of the list in the first flags word; others are ignored. */
	public static long setFlags(long flags, boolean turnOn, int... bits) {
		return setFlagsWord(flags, 0, turnOn, bits);
	}

	/** Sets (turnOn) or clears the listed bits in place; bits past the end of the array are ignored. */
	public static void setFlags(boolean[] flags, boolean turnOn, int... bits) {
		for (int bit : bits) {
			if (bit >= 0 && bit < flags.length) {
				flags[bit] = turnOn;
			}
		}
	}

	/** Same as {@link #setFlags} for the second word (bits 64..127). */
	public static long setFlags2(long flags, boolean turnOn, int... bits) {
		return setFlagsWord(flags, 1, turnOn, bits);
	}

	/** Same as {@link #setFlags} for the third word (bits 128..191). */
	public static long setFlags3(long flags, boolean turnOn, int... bits) {
		return setFlagsWord(flags, 2, turnOn, bits);
	}

	/** Same as {@link #setFlags} for the fourth word (bits 192..255). */
	public static long setFlags4(long flags, boolean turnOn, int... bits) {
		return setFlagsWord(flags, 3, turnOn, bits);
	}

	private static long setFlagsWord(long flags, int word, boolean turnOn, int[] bits) {
		int from = word * WORD_SIZE;
		for (int bit : bits) {
			// Bits outside this word are skipped, so one list can be applied to every word. For
			// example, in word 2, bit 130 becomes bit 2.
			if (bit >= from && bit < from + WORD_SIZE) {
				flags = set(flags, bit - from, turnOn);
			}
		}
		return flags;
	}

	/** Packs the booleans into words of 64 bits (at least {@link #WORDS} words). */
	public static long[] castFlags(boolean[] flags) {
		// Rounds up to whole words. For example, 70 flags need 2 words and are padded to 4; 300
		// flags take 5.
		int words = Math.max(WORDS, (flags.length + WORD_SIZE - 1) / WORD_SIZE);
		long[] result = new long[words];
		for (int i = 0; i < flags.length; i++) {
			if (flags[i]) {
				// For example, flag 70 lands in word 1 as bit 6.
				result[i / WORD_SIZE] |= 1L << (i % WORD_SIZE);
			}
		}
		return result;
	}

	/** The flags as '0'/'1' characters, bit 0 first. */
	public static String asString(boolean[] flags) {
		if (flags == null) {
			return null;
		}
		// One character per flag, so fromString(asString(f), f.length) gives back f.
		char[] chars = new char[flags.length];
		for (int i = 0; i < flags.length; i++) {
			chars[i] = flags[i] ? '1' : '0';
		}
		return new String(chars);
	}

	/**
	 * Reads a '0'/'1' string into size flags: a '1' sets the bit, anything else (and every
	 * position past the end of the string) leaves it clear. Characters past size are dropped.
	 */
	public static boolean[] fromString(String str, int size) {
		// A negative size throws NegativeArraySizeException.
		boolean[] flags = new boolean[size];
		if (str != null) {
			for (int i = 0; i < size && i < str.length(); i++) {
				flags[i] = str.charAt(i) == '1';
			}
		}
		return flags;
	}
}
