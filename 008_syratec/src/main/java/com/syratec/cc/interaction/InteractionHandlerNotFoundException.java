package com.syratec.cc.interaction;

/** Exception thrown when no interaction session handler is found. */
public class InteractionHandlerNotFoundException extends InteractionException {
    private static final long serialVersionUID = 1L;

    /**
     * Subclass of InteractionException, so a catch of the parent type also catches this.
     */
    public InteractionHandlerNotFoundException(String msg) {
        super(msg);
    }

    public InteractionHandlerNotFoundException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
