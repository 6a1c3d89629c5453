/*
 * Checks that a campaign's dialing priority falls inside the priority range of the prioritization
 * settings handed in by its factory, throwing CampaignPriorityOutOfRangeException with the range
 * and the value otherwise.
 */
package com.syratec.cc.campaign.impl.conf.validator.dialpriority;

import com.syratec.cc.campaign.impl.conf.CampaignPrioritizationSettings;
import com.syratec.cc.campaign.impl.conf.validator.Validator;
import com.syratec.cc.interfaces.CampaignConfigurationException;
import com.syratec.cc.interfaces.CampaignPriorityOutOfRangeException;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.conf.constraints.RangeConstraint;

public class CampaignDialingPriorityValidator implements Validator {
    private final PDCampaignValue campaign;
    private final CampaignPrioritizationSettings settings;

    /**
     * Package-private, so instances come from the factory, which picks outbound or autodial
     * settings.
     */
    CampaignDialingPriorityValidator(PDCampaignValue campaign, CampaignPrioritizationSettings settings) {
        this.campaign = campaign;
        this.settings = settings;
    }

    private CampaignDialingPriorityValidator priority() throws CampaignConfigurationException {
        RangeConstraint<Integer> range = settings.getPriorityRange();
        // The value is read as an int before the range check; for a range starting at 1, a
        // priority of 0 throws.
        int val = campaign.getDialingPriority();
        if (!range.isIn(val)) {
            throw new CampaignPriorityOutOfRangeException(range, val);
        }
        return this;
    }

    @Override
    public void validate() throws CampaignConfigurationException {
        priority();
    }
}
