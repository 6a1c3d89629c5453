/*
 * Keeps the allowed maximum length, which the message also states; 6 gives "Extension is longer
 * than 6 digits".
 */
package com.syratec.cc.interfaces;

public class ExtensionLengthTooLargeException extends Exception {

    private final int maxLength;

    public ExtensionLengthTooLargeException(int maxLength) {
        super("Extension is longer than " + maxLength + " digits");
        this.maxLength = maxLength;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
