/*
 * Request rejected because cleanup is turned off for the domain.
 */
package com.syratec.inf.cleanup;

public class CleanupDisabledForDomainException extends CleanupRequestException {
    public CleanupDisabledForDomainException(String message) {
        super(message);
    }
}
