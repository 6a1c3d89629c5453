/*
 * Builds the dialing priority validator for a campaign. It picks the prioritization settings from
 * the outbound or autodial defaults according to campaign type, and falls back to the shared
 * EmptyValidator for any other type.
 */
package com.syratec.cc.campaign.impl.conf.validator.dialpriority;

import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.campaign.impl.conf.CampaignPrioritizationSettings;
import com.syratec.cc.campaign.impl.conf.validator.EmptyValidator;
import com.syratec.cc.campaign.impl.conf.validator.ValidationContext;
import com.syratec.cc.campaign.impl.conf.validator.Validator;
import com.syratec.cc.interfaces.PDCampaignValue;

public class CampaignDialingPriorityValidatorFactory {

    private CampaignDialingPriorityValidatorFactory() {
    }

    public static Validator create(PDCampaignValue campaign, ValidationContext validationContext) {
        final Validator validator;
        // Outbound is tested before autodial, so a campaign for which both tests hold gets the
        // outbound settings.
        if (CampaignUtils.isOutbound(campaign)) {
            CampaignPrioritizationSettings settings = validationContext.getDefaultCampaignSettings().outbound()
                    .getCampaignPrioritizationSettings();
            validator = new CampaignDialingPriorityValidator(campaign, settings);
        } else if (CampaignUtils.isAutodial(campaign)) {
            CampaignPrioritizationSettings settings = validationContext.getDefaultCampaignSettings().autodial()
                    .getCampaignPrioritizationSettings();
            validator = new CampaignDialingPriorityValidator(campaign, settings);
        } else {
            // Other types get no priority check, so they pass this step.
            validator = EmptyValidator.get();
        }
        return validator;
    }
}
