/*
 * Carries only a fixed message and takes no arguments.
 */
package com.syratec.cc.interfaces;

public class EmptyCampaignNameException extends CampaignConfigurationException {

    public EmptyCampaignNameException() {
        super("Campaign name cannot be empty");
    }
}
