/*
 * Checked failure from the notifier that ItspEndpoint.notifyItsp catches and retries.
 */
package com.syratec.inf.itspnotifier;

final class ItspException extends Exception {

    public ItspException(String message) {
        super(message);
    }

    public ItspException(Throwable cause) {
        super(cause);
    }
}
