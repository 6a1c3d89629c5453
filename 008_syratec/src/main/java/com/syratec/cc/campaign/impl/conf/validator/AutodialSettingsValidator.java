/*
 * Checks an autodial campaign's settings. It first runs the inherited time zone and state dialing
 * rule checks, then the dialing priority and extended strategy validators that the factories build
 * from the same campaign and context. Each step returns this so the steps chain, and the first
 * step that throws stops the rest.
 */
package com.syratec.cc.campaign.impl.conf.validator;

import com.syratec.cc.campaign.impl.conf.validator.dialpriority.CampaignDialingPriorityValidatorFactory;
import com.syratec.cc.campaign.impl.conf.validator.extstrategy.StrategyValidatorFactory;
import com.syratec.cc.interfaces.CampaignConfigurationException;
import com.syratec.cc.interfaces.PDCampaignValue;

/**
 * Validator for autodial campaigns: runs the common null checks, then the dialing priority and
 * extended strategy checks built for this campaign.
 */
class AutodialSettingsValidator extends CommonSettingsValidator {

    AutodialSettingsValidator(PDCampaignValue campaign, ValidationContext validationContext) {
        super(campaign, validationContext);
    }

    private AutodialSettingsValidator extendedStrategy() throws CampaignConfigurationException {
        StrategyValidatorFactory.create(campaign, validationContext).validate();
        return this;
    }

    private AutodialSettingsValidator dialingPriority() throws CampaignConfigurationException {
        CampaignDialingPriorityValidatorFactory.create(campaign, validationContext).validate();
        return this;
    }

    @Override
    public void validate() throws CampaignConfigurationException {
        super.validate();
        // Priority is checked before strategy, so a campaign failing both reports the priority
        // error.
        dialingPriority().extendedStrategy();
    }
}
