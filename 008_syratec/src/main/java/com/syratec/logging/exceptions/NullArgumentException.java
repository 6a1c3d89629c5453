/*
 * Unchecked IllegalArgumentException whose message names the argument that was null.
 */
package com.syratec.logging.exceptions;

public class NullArgumentException extends IllegalArgumentException {

    public NullArgumentException(final String argName) {
        super(String.format("%1$s argument is null", argName));
    }

}
