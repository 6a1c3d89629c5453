package com.syratec.cc.campaign.interfaces;

/**
 * Thrown to indicate that there is no available agents to complete desired operation.
 */
public class NoAvailableAgentsException extends Exception {
    /**
     * Checked exception, so callers must catch or declare it.
     */
    public NoAvailableAgentsException(String message) {
        super(message);
    }
}
