/*
 * Checked exception that carries only a message string passed to Exception.
 */
package com.syratec.telecom.ac.embeddedtest.impl;

public class TestInterruptedException extends Exception {
    private static final long serialVersionUID = 1L;

    public TestInterruptedException(String string) {
        super(string);
    }
}
