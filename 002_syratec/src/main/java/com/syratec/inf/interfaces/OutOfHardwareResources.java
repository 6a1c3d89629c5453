package com.syratec.inf.interfaces;

/**
 * Checked exception with a message and an optional underlying cause, using a fixed serial version.
 */
public class OutOfHardwareResources extends Exception {

    private static final long serialVersionUID = 1L;

    public OutOfHardwareResources(String msg, Throwable e) {
        super(msg, e);
    }

    public OutOfHardwareResources(String msg) {
        super(msg);
    }
}
