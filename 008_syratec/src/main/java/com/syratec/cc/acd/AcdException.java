/*
 * Checked exception for ACD problems; each of its four constructors passes its optional message
 * and cause unchanged to Exception, so callers must declare or catch it.
 */
package com.syratec.cc.acd;

import org.jetbrains.annotations.NotNull;

/**
 * An exception class of ACD problems.
 */
public class AcdException extends Exception {

    /**
     * With no arguments, the message and cause both stay null.
     */
    public AcdException() {
    }

    public AcdException(@NotNull String message) {
        super(message);
    }

    public AcdException(@NotNull String message, @NotNull Throwable cause) {
        super(message, cause);
    }

    public AcdException(@NotNull Throwable cause) {
        super(cause);
    }
}
