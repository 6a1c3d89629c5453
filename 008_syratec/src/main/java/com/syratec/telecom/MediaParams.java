package com.syratec.telecom;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One media item of a prompt: its kind and the digit rules that end it early (the most digits to
 * collect, the termination digits, and whether buffered digits are cleared first).
 */
public abstract class MediaParams implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The kind of a media item. */
    public enum Type {
        PLAY,
        GET_DIGITS,
        TTS
    }

    private final Type type;
    private int maxDigits;
    /**
     * The array is kept as given, and getTermDigits() returns it itself, so changes made by the
     * caller show here.
     */
    private char[] termDigits;
    private boolean clearDigitBuffer;

    protected MediaParams(Type type, int maxDigits, char[] termDigits, boolean clearDigitBuffer) {
        this.type = type;
        this.maxDigits = maxDigits;
        this.termDigits = termDigits;
        this.clearDigitBuffer = clearDigitBuffer;
    }

    public Type getType() {
        return type;
    }

    public int getMaxDigits() {
        return maxDigits;
    }

    public char[] getTermDigits() {
        return termDigits;
    }

    public boolean getClearDigitBuffer() {
        return clearDigitBuffer;
    }

    @Override
    public String toString() {
        return type + "[maxDigits=" + maxDigits + ", termDigits=" + (termDigits == null ? "null" : Arrays.toString(termDigits))
                + ", clear=" + clearDigitBuffer + "]";
    }
}
