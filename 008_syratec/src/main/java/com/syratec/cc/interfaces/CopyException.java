/*
 * Checked error carrying only the message the caller gives.
 */
package com.syratec.cc.interfaces;

public class CopyException extends Exception {

    public CopyException(String message) {
        super(message);
    }
}
