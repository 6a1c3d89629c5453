package com.syratec.nice;

/**
 * NICE screen recording is on for a user who has no OS login: the screen recorder finds the
 * agent's screen by that login.
 */
public class NiceScreenWrongConfigException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Thrown by the NiceValidations checks; the message names the user or profile concerned.
     */
    public NiceScreenWrongConfigException(String message) {
        super(message);
    }
}
