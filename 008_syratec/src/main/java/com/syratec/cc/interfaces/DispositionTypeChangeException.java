/*
 * Checked exception carrying only a message, with no cause or extra fields.
 */
package com.syratec.cc.interfaces;

public class DispositionTypeChangeException extends Exception {

    public DispositionTypeChangeException(String message) {
        super(message);
    }
}
