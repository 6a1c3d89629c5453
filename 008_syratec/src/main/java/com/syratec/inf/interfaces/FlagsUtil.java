/*
 * Static helpers for testing and changing flag bits, held either packed in a long word or as a
 * boolean array. Each method passes its arguments unchanged to the method of the same name and
 * signature in com.syratec.util.FlagsUtil and returns that result, so behaviour on odd input, such
 * as a bit out of range, is decided there. The class keeps no state.
 */
package com.syratec.inf.interfaces;

/**
 * The flag helpers under the name the server's interfaces use; the work is done by
 * {@link com.syratec.util.FlagsUtil}.
 */
public final class FlagsUtil {

    /**
     * Private so this holder of static helpers is never instantiated.
     */
    private FlagsUtil() {
    }

    public static boolean isSet(long flags, int bit) {
        return com.syratec.util.FlagsUtil.isSet(flags, bit);
    }

    /**
     * Overloads taking boolean[] serve flags kept one element per bit instead of packed in a long.
     */
    public static boolean isSet(boolean[] flags, int bit) {
        return com.syratec.util.FlagsUtil.isSet(flags, bit);
    }

    public static boolean isNotSet(long flags, int bit) {
        return com.syratec.util.FlagsUtil.isNotSet(flags, bit);
    }

    public static boolean isNotSet(boolean[] flags, int bit) {
        return com.syratec.util.FlagsUtil.isNotSet(flags, bit);
    }

    public static boolean isSetAll(long flags, int... bits) {
        return com.syratec.util.FlagsUtil.isSetAll(flags, bits);
    }

    /**
     * Java passes the long by value, so the caller's word stays as it was; the caller must store
     * the returned word, for example with FlaggedObject.setFlags.
     */
    public static long set(long flags, int bit) {
        return com.syratec.util.FlagsUtil.set(flags, bit);
    }

    /** The flags with the bit set to the value. */
    public static long set(long flags, int bit, boolean value) {
        return com.syratec.util.FlagsUtil.set(flags, bit, value);
    }

    /**
     * Returns the changed word like set, so its result must be stored too.
     */
    public static long unset(long flags, int bit) {
        return com.syratec.util.FlagsUtil.unset(flags, bit);
    }

    public static String asString(boolean[] flags) {
        return com.syratec.util.FlagsUtil.asString(flags);
    }

    public static boolean[] fromString(String str, int size) {
        return com.syratec.util.FlagsUtil.fromString(str, size);
    }
}
