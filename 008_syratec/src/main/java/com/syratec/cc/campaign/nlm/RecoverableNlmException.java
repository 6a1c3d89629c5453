/*
 * Unchecked exception for NLM failures, carrying a message, a cause, or both; updateRecordState
 * declares it.
 */
package com.syratec.cc.campaign.nlm;

public class RecoverableNlmException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RecoverableNlmException(String message) {
        super(message);
    }

    public RecoverableNlmException(Throwable causedBy) {
        super(causedBy);
    }

    public RecoverableNlmException(String message, Throwable causedBy) {
        super(message, causedBy);
    }
}
