/*
 * Configuration failure whose message is the given text followed by the name of the offending
 * entry.
 */
package com.syratec.cc.interfaces;

public class CampaignDomainScheduleAndScriptSelectedException extends CampaignConfigurationException {

    public CampaignDomainScheduleAndScriptSelectedException(String message, String entryName) {
        super(message + ": " + entryName);
    }
}
