package com.syratec.ivr.backup;

/**
 * An IVR archive could not be imported; the message tells the administrator why.
 */
public class IvrRestoreException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Only a message is kept; there is no cause.
     */
    public IvrRestoreException(String message) {
        super(message);
    }
}
