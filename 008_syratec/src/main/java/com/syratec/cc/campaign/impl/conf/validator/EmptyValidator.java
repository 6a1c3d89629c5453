/*
 * Shared stateless validator that accepts any campaign; factories return it for unhandled campaign
 * types, so callers can always call validate().
 */
package com.syratec.cc.campaign.impl.conf.validator;

import com.syratec.cc.interfaces.CampaignConfigurationException;

public class EmptyValidator implements Validator {
    private static final Validator INSTANCE = new EmptyValidator();

    public static Validator get() {
        return INSTANCE;
    }

    private EmptyValidator() {
    }

    @Override
    public void validate() throws CampaignConfigurationException {
        // do nothing
    }
}
