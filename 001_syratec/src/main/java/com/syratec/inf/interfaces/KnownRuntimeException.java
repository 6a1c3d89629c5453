/*
 * Unchecked counterpart of KnownException with the same createFmt factories; it has no no-argument
 * constructor, so every instance is built with a message or a cause.
 */
package com.syratec.inf.interfaces;

public class KnownRuntimeException extends RuntimeException {
    public KnownRuntimeException(String message) {super(message);}

    public KnownRuntimeException(Throwable cause) {
        super(cause);
    }

    public KnownRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public static KnownRuntimeException createFmt(String msg, Object... args){
        return new KnownRuntimeException(String.format(msg, args));
    }

    /**
     * The cause comes before the pattern and varargs, so it is never taken as a format argument.
     */
    public static KnownRuntimeException createFmt(Throwable t, String msg, Object... args){
        return new KnownRuntimeException(String.format(msg, args), t);
    }

}
