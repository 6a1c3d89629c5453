/*
 * Keeps the rejected extension both in the quoted message and in a field, so callers can read it
 * back.
 */
package com.syratec.cc.interfaces;

public class ExtensionIncorrectFormatException extends Exception {

    private final String extension;

    public ExtensionIncorrectFormatException(String extension) {
        super("Extension '" + extension + "' has incorrect format");
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
