/*
 * Chooses the validator for a campaign's strategies from the list dialing mode encoded in the
 * campaign flags.
 */
package com.syratec.cc.campaign.impl.conf.validator.extstrategy;

import com.syratec.cc.campaign.impl.conf.validator.EmptyValidator;
import com.syratec.cc.campaign.impl.conf.validator.ValidationContext;
import com.syratec.cc.campaign.impl.conf.validator.Validator;
import com.syratec.cc.interfaces.CampaignListDialingMode;
import com.syratec.cc.interfaces.PDCampaignValue;

public class StrategyValidatorFactory {

    public static Validator create(PDCampaignValue campaign,
                                   ValidationContext validationContext){
        Validator validator;
        CampaignListDialingMode listDialingMode =
                CampaignListDialingMode.getListDialingMode(campaign.getFlags());

        // Only EXTENDED_STRATEGY mode gets the strategy checks, which use the CRM structure and
        // UTF-8 setting from the validation context. Every other mode gets the validator returned
        // by EmptyValidator.get().
        if (CampaignListDialingMode.EXTENDED_STRATEGY.equals(listDialingMode)){
            validator = new ExtendedStrategy(campaign,
                    validationContext.getCrmStructure(),
                    validationContext.isUtf8Allowed()
            );
        } else {
            validator = EmptyValidator.get();
        }

        return validator ;
    }

}
