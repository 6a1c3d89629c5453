package com.syratec.cc.cm;

/**
 * Checked failure for acceptance tone playback; callers decide whether a failed tone aborts the
 * call.
 */
class AcceptanceToneException extends Exception {
    /**
     * Constructor method
     *
     * @param message - text message.
     */
    public AcceptanceToneException(String message) {
        super(message);
    }
}
