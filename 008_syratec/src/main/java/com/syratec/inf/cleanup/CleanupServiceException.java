/*
 * Checked error for the cleanup service, with optional wrapped cause.
 */
package com.syratec.inf.cleanup;

public class CleanupServiceException extends Exception {

    public CleanupServiceException(String message) {
        super(message);
    }

    public CleanupServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
