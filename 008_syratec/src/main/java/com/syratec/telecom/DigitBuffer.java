package com.syratec.telecom;

import com.syratec.util.Pair;

/**
 * The DTMF digits a channel received and no operation has taken yet. A digit collection ends on a
 * termination digit (cause 1; the digits taken include it) or on the most digits (cause 2); the
 * checks give the number of digits to take and the cause, or null when collection goes on.
 */
public class DigitBuffer {

    /** The result cause of a termination digit. */
    public static final int TERM_DIGIT = 1;
    /** The result cause of reaching the most digits. */
    public static final int MAX_DIGITS = 2;

    private final String name;
    private final StringBuilder digits = new StringBuilder();

    public DigitBuffer(String name) {
        this.name = name;
    }

    /**
     * A null digit is ignored.
     */
    public synchronized void append(Character digit) {
        if (digit != null) {
            digits.append(digit.charValue());
        }
    }

    /**
     * Checks the buffered digits at the start of an operation; with clearDigitBuffer the buffer is
     * emptied first, so nothing ends the operation yet.
     *
     * @param maxDigits the most digits, or 0 or less for no limit
     * @param termDigits the termination digits, or null for none
     */
    public synchronized Pair<Integer, Integer> checkTermCond(int maxDigits, char[] termDigits, boolean clearDigitBuffer) {
        if (clearDigitBuffer) {
            // The cleared digits are lost; null is returned because an empty buffer ends nothing.
            digits.setLength(0);
            return null;
        }
        // Checked in order, so the earliest digit that ends collection wins: "12#4" with '#' as
        // termination digit gives (3, TERM_DIGIT).
        for (int i = 0; i < digits.length(); i++) {
            Pair<Integer, Integer> term = check(i + 1, digits.charAt(i), maxDigits, termDigits);
            if (term != null) {
                return term;
            }
        }
        return null;
    }

    /**
     * Checks the digit just appended.
     */
    public synchronized Pair<Integer, Integer> checkTermCondOnLastDigit(int maxDigits, char[] termDigits) {
        int len = digits.length();
        if (len == 0) {
            return null;
        }
        // Only the newest digit is checked; the earlier ones were checked as they came.
        return check(len, digits.charAt(len - 1), maxDigits, termDigits);
    }

    private static Pair<Integer, Integer> check(int count, char digit, int maxDigits, char[] termDigits) {
        if (termDigits != null) {
            // A termination digit is checked before the count, so one at the most digits gives
            // TERM_DIGIT.
            for (char t : termDigits) {
                if (t == digit) {
                    return new Pair<Integer, Integer>(count, TERM_DIGIT);
                }
            }
        }
        // Gives maxDigits, not count, so only that many are taken when more are buffered: 5 digits
        // with most 3 give (3, MAX_DIGITS).
        if (maxDigits > 0 && count >= maxDigits) {
            return new Pair<Integer, Integer>(maxDigits, MAX_DIGITS);
        }
        return null;
    }

    /** All buffered digits; they stay in the buffer. */
    public synchronized String get() {
        return digits.toString();
    }

    /** The first count digits (all, when fewer are buffered); they stay in the buffer. */
    public synchronized String get(Integer count) {
        return digits.substring(0, Math.min(count, digits.length()));
    }

    /** All buffered digits, taken out of the buffer. */
    public synchronized String getAndCut() {
        String all = digits.toString();
        digits.setLength(0);
        return all;
    }

    /** The first count digits (all, when fewer are buffered), taken out of the buffer. */
    public synchronized String getAndCut(Integer count) {
        int n = Math.min(count, digits.length());
        String taken = digits.substring(0, n);
        // The taken digits go; the ones after them move to the front for the next operation.
        digits.delete(0, n);
        return taken;
    }

    @Override
    public synchronized String toString() {
        return name + "[" + digits + "]";
    }
}
