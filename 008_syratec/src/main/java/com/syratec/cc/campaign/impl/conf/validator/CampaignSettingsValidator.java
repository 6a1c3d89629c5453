package com.syratec.cc.campaign.impl.conf.validator;

import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.interfaces.CampaignConfigurationException;
import com.syratec.cc.interfaces.PDCampaignValue;

/**
 * Static entry point that picks the validator by campaign type; not meant to be instantiated.
 */
public class CampaignSettingsValidator {

    private CampaignSettingsValidator() {
    }

    /**
     * Creates {@link Validator} depending on campaign type
     *
     * @param campaign PD campaign to create the validator for
     * @param validationContext context holding the default campaign settings
     * @return validator for the campaign type, or an empty validator for other types
     */
    private static Validator create(PDCampaignValue campaign, ValidationContext validationContext) {
        final Validator validator;
        // Outbound is tested first, so a campaign for which both isOutbound and isAutodial hold
        // gets outbound validation.
        if (CampaignUtils.isOutbound(campaign)) {
            validator = new OutboundSettingsValidator(campaign, validationContext);
        } else if (CampaignUtils.isAutodial(campaign)) {
            validator = new AutodialSettingsValidator(campaign, validationContext);
        } else {
            // Campaigns of any other type pass without checks, because the empty validator never
            // throws.
            validator = EmptyValidator.get();
        }
        return validator;
    }

    /**
     * Validates PD campaign {@link PDCampaignValue}
     *
     * @param campaign PD campaign to validate
     * @param validationContext context holding the default campaign settings
     * @throws CampaignConfigurationException if a campaign setting is not valid
     */
    public static void validate(PDCampaignValue campaign, ValidationContext validationContext) throws CampaignConfigurationException {
        create(campaign, validationContext).validate();
    }

}
