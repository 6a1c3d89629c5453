/*
 * Checked exception carrying a message and, through the second constructor, the exception that
 * caused it.
 */
package com.syratec.cc.interfaces;

public class DisconnectedCallException extends Exception {

    public DisconnectedCallException(String message) {
        super(message);
    }

    public DisconnectedCallException(String message, Throwable cause) {
        super(message, cause);
    }
}
