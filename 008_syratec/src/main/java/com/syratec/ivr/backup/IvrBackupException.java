package com.syratec.ivr.backup;

/**
 * An IVR script could not be exported to an archive; the message tells the administrator why.
 */
public class IvrBackupException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Only a message is kept; there is no cause.
     */
    public IvrBackupException(String message) {
        super(message);
    }
}
