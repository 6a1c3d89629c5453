package com.syratec.inf.interfaces;

/**
 * A host could not be found or reached by the host discovery.
 */
public class HostDiscoveryException extends Exception {

    private static final long serialVersionUID = 1L;

    public HostDiscoveryException(String msg) {
        super(msg);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace is not lost.
     */
    public HostDiscoveryException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
