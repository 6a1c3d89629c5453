/*
 * Checked exception with the usual four constructors, plus createFmt factories that build the
 * message with String.format and can attach a cause.
 */
package com.syratec.inf.interfaces;

public class KnownException extends Exception {

    public KnownException() {
    }

    public KnownException(String message) {
        super(message);
    }

    public KnownException(Throwable cause) {
        super(cause);
    }

    public KnownException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * A pattern that does not fit args throws an IllegalFormatException instead of returning the
     * exception.
     */
    public static KnownException createFmt(String msg, Object... args){
        return new KnownException(String.format(msg, args));
    }

    public static KnownException createFmt(Throwable t, String msg, Object... args){
        return new KnownException(String.format(msg, args), t);
    }
}
