/*
 * Checks that a campaign's dialing ratio lies in the ratio range of the prioritization settings
 * passed in, throwing CampaignRatioOutOfRangeException with the range and the value when it does
 * not.
 */
package com.syratec.cc.campaign.impl.conf.validator.dialpriority;

import com.syratec.cc.campaign.impl.conf.CampaignPrioritizationSettings;
import com.syratec.cc.campaign.impl.conf.validator.Validator;
import com.syratec.cc.interfaces.CampaignConfigurationException;
import com.syratec.cc.interfaces.CampaignRatioOutOfRangeException;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.conf.constraints.RangeConstraint;

public class CampaignDialingRatioValidator implements Validator {
    private final PDCampaignValue campaign;
    private final CampaignPrioritizationSettings settings;

    /**
     * Reachable only from the factory in this package, which supplies outbound or autodial
     * settings.
     */
    CampaignDialingRatioValidator(PDCampaignValue campaign, CampaignPrioritizationSettings settings) {
        this.campaign = campaign;
        this.settings = settings;
    }

    private CampaignDialingRatioValidator ratio() throws CampaignConfigurationException {
        RangeConstraint<Integer> range = settings.getRatioRange();
        int val = campaign.getDialingRatio();
        if (!range.isIn(val)) {
            throw new CampaignRatioOutOfRangeException(range, val);
        }
        return this;
    }

    @Override
    public void validate() throws CampaignConfigurationException {
        // Only the ratio is checked here; the priority in the same settings is checked by the
        // separate priority validator.
        ratio();
    }
}
