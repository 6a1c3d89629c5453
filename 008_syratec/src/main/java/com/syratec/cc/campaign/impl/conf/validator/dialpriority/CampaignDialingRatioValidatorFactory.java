/*
 * Builds the dialing ratio validator, choosing outbound or autodial prioritization settings by
 * campaign type and returning the shared EmptyValidator for other types. It mirrors the priority
 * factory, so for a given campaign both validators read settings from the same defaults branch.
 */
package com.syratec.cc.campaign.impl.conf.validator.dialpriority;

import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.campaign.impl.conf.CampaignPrioritizationSettings;
import com.syratec.cc.campaign.impl.conf.validator.EmptyValidator;
import com.syratec.cc.campaign.impl.conf.validator.ValidationContext;
import com.syratec.cc.campaign.impl.conf.validator.Validator;
import com.syratec.cc.interfaces.PDCampaignValue;

public class CampaignDialingRatioValidatorFactory {

    private CampaignDialingRatioValidatorFactory() {
    }

    public static Validator create(PDCampaignValue campaign, ValidationContext validationContext) {
        final Validator validator;
        // Outbound wins over autodial when both tests hold.
        if (CampaignUtils.isOutbound(campaign)) {
            CampaignPrioritizationSettings settings = validationContext.getDefaultCampaignSettings().outbound()
                    .getCampaignPrioritizationSettings();
            validator = new CampaignDialingRatioValidator(campaign, settings);
        } else if (CampaignUtils.isAutodial(campaign)) {
            CampaignPrioritizationSettings settings = validationContext.getDefaultCampaignSettings().autodial()
                    .getCampaignPrioritizationSettings();
            validator = new CampaignDialingRatioValidator(campaign, settings);
        } else {
            // Other types skip the ratio check without error.
            validator = EmptyValidator.get();
        }
        return validator;
    }
}
