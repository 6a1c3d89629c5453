package com.syratec.cc.interfaces;

/**
 * A campaign setting failed validation; the subclasses name the setting that was refused.
 */
public class CampaignConfigurationException extends CampaignException {

    /**
     * Without an argument the exception still carries a general message.
     */
    public CampaignConfigurationException() {
        this("Invalid campaign configuration");
    }

    public CampaignConfigurationException(String message) {
        super(message);
    }
}
