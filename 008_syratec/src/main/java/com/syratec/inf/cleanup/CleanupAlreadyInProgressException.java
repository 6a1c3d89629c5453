/*
 * Request rejected because a cleanup is already running for the target.
 */
package com.syratec.inf.cleanup;

public class CleanupAlreadyInProgressException extends CleanupRequestException {
    public CleanupAlreadyInProgressException(String message) {
        super(message);
    }
}
