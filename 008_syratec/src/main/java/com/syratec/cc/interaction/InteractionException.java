package com.syratec.cc.interaction;

public class InteractionException extends Exception {
    private static final long serialVersionUID = 1L;

    public InteractionException(String msg) {
        super(msg);
    }

    public InteractionException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * If provided exception is of InteractionException type, it will return itself. Otherwise it is wrapped into
     * an InteractionException, which is returned.
     */
    public static InteractionException propogate(Exception ex) throws InteractionException {
        // An InteractionException, including any subclass, is returned as it is, so its type and
        // message survive. Anything else is wrapped with the generic message. The method returns
        // the exception and does not throw it, so callers must throw the result themselves.
        if(ex instanceof InteractionException)
            return (InteractionException)ex;
        else
            return new InteractionException("Visual ivr internal error", ex);
    }
}
