/*
 * Base for the type-specific validators: it holds the campaign and validation context for
 * subclasses and rejects a campaign whose time zone assignment or state dialing rule is null, each
 * with its own exception type.
 */
package com.syratec.cc.campaign.impl.conf.validator;

import com.syratec.cc.interfaces.CampaignConfigurationException;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.StateDialingRuleNullFieldException;
import com.syratec.cc.interfaces.TimeZoneAssignmentNullFieldException;

abstract class CommonSettingsValidator implements Validator {
    protected final PDCampaignValue campaign;
    protected final ValidationContext validationContext;

    CommonSettingsValidator(PDCampaignValue campaign, ValidationContext validationContext) {
        this.campaign = campaign;
        this.validationContext = validationContext;
    }

    private CommonSettingsValidator timeZoneAssignment() throws CampaignConfigurationException {
        if (campaign.getTimeZoneAssignment() == null) {
            throw new TimeZoneAssignmentNullFieldException();
        }
        return this;
    }

    private CommonSettingsValidator stateDialingRule() throws CampaignConfigurationException {
        if (campaign.getStateDialingRule() == null) {
            throw new StateDialingRuleNullFieldException();
        }
        return this;
    }

    @Override
    public void validate() throws CampaignConfigurationException {
        // The time zone is checked first, so when both fields are null only
        // TimeZoneAssignmentNullFieldException is thrown; subclasses run this through
        // super.validate() before their own checks.
        timeZoneAssignment().stateDialingRule();
    }
}
