package com.syratec.ivr.engine;

/**
 * Exceptions produced by ExecStackImpl
 *
 */
public class ExecStackException extends Exception {
    /**
     * Checked exception for stepping without an entered script or moving to an invalid point.
     */
    public ExecStackException(String msg) {
        super(msg);
    }

}
