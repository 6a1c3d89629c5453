/*
 * Checked exception with only a caller-supplied message.
 */
package com.syratec.cc.interfaces;

public class FieldIsNotDefinedException extends Exception {

    public FieldIsNotDefinedException(String message) {
        super(message);
    }
}
