package com.syratec.cti.verint.ris;

/**
 * A RIS request could not be sent.
 */
public class AgentManagementException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The primary/secondary wrapper reports it to the handler as a failure instead.
     */
    public AgentManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
