package com.syratec.ivr.common;

/**
 * A prompt cannot be played while answering machine detection is in progress.
 */
public class CannotPlayWhileAMDetectingException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Uses the stock message; the other constructor lets a caller word it.
     */
    public CannotPlayWhileAMDetectingException() {
        this("Can not be used. AnswerMachine detection is in progress...");
    }

    public CannotPlayWhileAMDetectingException(String message) {
        super(message);
    }
}
