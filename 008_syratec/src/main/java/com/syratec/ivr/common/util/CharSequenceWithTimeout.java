/*
 * Wraps a character sequence so that regular-expression matching over it can be stopped after a
 * time limit. charAt counts its calls and only reads the clock about once per hundred thousand
 * calls. Once the deadline set at construction has passed, charAt throws the nested unchecked
 * exception, which aborts the running match.
 */
package com.syratec.ivr.common.util;

public class CharSequenceWithTimeout implements CharSequence {
    /**
     * The wrapped sequence. Every read and the length are delegated to it unchanged.
     */
    private final CharSequence      inner;
    private final long              timeoutMillis;
    /**
     * Absolute deadline in epoch milliseconds, fixed when the object is built. For example,
     * building at 1,000 with a 5,000 ms limit gives a deadline of 6,000.
     */
    private final long              timeoutTime;
    /**
     * Counts charAt calls since the last clock check, so System.currentTimeMillis is not called on
     * every character.
     */
    private long                    iCharAt;

    public CharSequenceWithTimeout(CharSequence inner, long timeoutMillis) {
        this.inner = inner;
        this.timeoutMillis = timeoutMillis;
        this.timeoutTime = System.currentTimeMillis() + timeoutMillis;
        this.iCharAt = 0;
    }

    public char charAt(int index) {
        // The counter rises from 0 to 100001, and the next call resets it and compares the clock
        // with the deadline. A timeout can therefore go unnoticed for up to about 100,000 reads.
        if (iCharAt > 100000) {
            iCharAt = 0;
            if (System.currentTimeMillis() > timeoutTime) {
                throw new CharSequenceTimeoutException("Timeout in regexp occurred after " + timeoutMillis + " ms."); 
            }
        } else {
            iCharAt++;
        }
        return inner.charAt(index);
    }

    public int length() {
        return inner.length();
    }

    public CharSequence subSequence(int start, int end) {
        // The sub-sequence gets its own wrapper with the same limit measured from now, and a
        // counter that starts again at 0.
        return new CharSequenceWithTimeout(inner.subSequence(start, end), timeoutMillis);
    }
    
    @Override 
    public String toString() { 
        return inner.toString(); 
    }

    public static class CharSequenceTimeoutException extends RuntimeException {
        private CharSequenceTimeoutException(String message) {
            super(message);
        }
    }
}
