/*
 * Checked base type for reasons a cleanup request is refused.
 */
package com.syratec.inf.cleanup;

public class CleanupRequestException extends Exception {
    public CleanupRequestException(String message) {
        super(message);
    }
}
