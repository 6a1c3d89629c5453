/*
 * Keeps the required minimum length for callers; with 3 the message reads "Extension is shorter
 * than 3 digits".
 */
package com.syratec.cc.interfaces;

public class ExtensionLengthTooSmallException extends Exception {

    private final int minLength;

    public ExtensionLengthTooSmallException(int minLength) {
        super("Extension is shorter than " + minLength + " digits");
        this.minLength = minLength;
    }

    public int getMinLength() {
        return minLength;
    }
}
