package com.syratec.ui;

/**
 * A call to the server failed because the client's session is lost. The reconnection tells the
 * user about it, so the error dialogs stay silent for it.
 */
public class UIClientSessionRemoteException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UIClientSessionRemoteException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Whether the throwable or one of its causes is such an exception. */
    public static boolean isCauseOf(Throwable t) {
        // Walks the cause chain, stopping at a throwable that names itself as its cause. A null
        // throwable gives false.
        for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
            if (c instanceof UIClientSessionRemoteException) {
                return true;
            }
        }
        return false;
    }
}
