package com.syratec.cc.workflow;

/**
 * An action of a rule could not be done; the message is shown in the workflow event log.
 */
public class ActionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ActionException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause alongside the logged message.
     */
    public ActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
