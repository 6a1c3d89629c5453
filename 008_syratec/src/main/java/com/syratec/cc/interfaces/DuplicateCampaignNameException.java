/*
 * Builds its message from the given name; a null name prints as "null".
 */
package com.syratec.cc.interfaces;

public class DuplicateCampaignNameException extends CampaignConfigurationException {

    public DuplicateCampaignNameException(String name) {
        super("Campaign with name " + name + " already exists");
    }
}
