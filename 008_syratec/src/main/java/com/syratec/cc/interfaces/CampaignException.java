package com.syratec.cc.interfaces;

/**
 * Base checked failure of campaign operations: starting, stopping, saving and running campaigns.
 */
public class CampaignException extends Exception {

    /**
     * Subclasses supply their own messages. The second constructor keeps the underlying failure as
     * getCause().
     */
    public CampaignException(String message) {
        super(message);
    }

    public CampaignException(String message, Throwable cause) {
        super(message, cause);
    }
}
