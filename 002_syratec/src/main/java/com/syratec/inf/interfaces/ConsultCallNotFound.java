package com.syratec.inf.interfaces;

/**
 * Checked exception with an optional message.
 */
public class ConsultCallNotFound extends Exception {
    public ConsultCallNotFound() {}
    public ConsultCallNotFound(String msg) {
        super(msg);
    }
}
