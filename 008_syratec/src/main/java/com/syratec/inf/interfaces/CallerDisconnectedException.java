package com.syratec.inf.interfaces;

/**
 * The caller hung up while the call was being handled.
 */
public class CallerDisconnectedException extends Exception {

    private static final long serialVersionUID = 1L;

    public CallerDisconnectedException() {
        super("Caller disconnected");
    }

    /**
     * For a message other than the default "Caller disconnected".
     */
    public CallerDisconnectedException(String msg) {
        super(msg);
    }
}
