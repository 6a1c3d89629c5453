package com.syratec.ivr.common.speechreco;

/**
 * Keys the caller pressed do not form a value of the grammar, or a property the grammar needs
 * could not be read.
 */
public class DtmfParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public DtmfParseException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, such as the failure to read a property's variable.
     */
    public DtmfParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
