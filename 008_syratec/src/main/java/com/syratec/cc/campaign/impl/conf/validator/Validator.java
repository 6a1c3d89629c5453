/*
 * A single check that signals failure by throwing.
 */
package com.syratec.cc.campaign.impl.conf.validator;

import com.syratec.cc.interfaces.CampaignConfigurationException;

public interface Validator {
    void validate() throws CampaignConfigurationException;
}
