/*
 * Checks an outbound campaign. After the common null checks, it compares the queue timeout against
 * the range in the outbound defaults and hands the prompt check to CampaignConfigUtils. It then
 * runs the priority, ratio and extended strategy validators built by their factories, and finally
 * checks whether the state of flag 67 is among the allowed values. Every step returns this so they
 * chain in a fixed order, and the first failing step throws and skips those after it.
 */
package com.syratec.cc.campaign.impl.conf.validator;

import com.syratec.cc.campaign.impl.conf.validator.dialpriority.CampaignDialingPriorityValidatorFactory;
import com.syratec.cc.campaign.impl.conf.validator.dialpriority.CampaignDialingRatioValidatorFactory;
import com.syratec.cc.campaign.impl.conf.validator.extstrategy.StrategyValidatorFactory;
import com.syratec.cc.conf.util.CampaignConfigUtils;
import com.syratec.cc.interfaces.CampaignConfigurationException;
import com.syratec.cc.interfaces.MaxQueueTimeOutOfRangeException;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.TelemarketingMaxQueueTimeNotValidException;
import com.syratec.cc.interfaces.conf.constraints.LongRangeConstraint;
import com.syratec.cc.interfaces.conf.constraints.SetConstraint;
import com.syratec.inf.interfaces.CampaignFlagsUtil;

class OutboundSettingsValidator extends CommonSettingsValidator {
    OutboundSettingsValidator(PDCampaignValue campaign, ValidationContext validationContext) {
        super(campaign, validationContext);
    }

    private OutboundSettingsValidator maxQueueTime() throws CampaignConfigurationException {
        // The allowed range comes from the context's outbound defaults, not the campaign, so the
        // same timeout can pass or fail depending on the context; a timeout of 301 against a range
        // ending at 300 throws an exception that carries both the range and 301.
        LongRangeConstraint queueTimeRange = validationContext.getDefaultCampaignSettings().outbound().getMaxQueueTimeRange();
        long val = campaign.getQueueTimeout();
        if (!queueTimeRange.isIn(val)) {
            throw new MaxQueueTimeOutOfRangeException(queueTimeRange, val);
        }
        return this;
    }

    private OutboundSettingsValidator promptOfPlayActionOnMaxQueueTime() throws CampaignConfigurationException {
        CampaignConfigUtils.checkPromptOnMaxQueueTime(campaign);
        return this;
    }

    private OutboundSettingsValidator extendedStrategy() throws CampaignConfigurationException {
        StrategyValidatorFactory.create(campaign, validationContext).validate();
        return this;
    }

    private OutboundSettingsValidator dialingPriority() throws CampaignConfigurationException {
        CampaignDialingPriorityValidatorFactory.create(campaign, validationContext).validate();
        return this;
    }

    private OutboundSettingsValidator dialingRatio() throws CampaignConfigurationException {
        CampaignDialingRatioValidatorFactory.create(campaign, validationContext).validate();
        return this;
    }

    private OutboundSettingsValidator isTelemarketingMaxQueueTimeAllowed() throws CampaignConfigurationException {
        // The allowed values are a set of Booleans, so the defaults decide whether the flag may be
        // set, unset, or either.
        SetConstraint<Boolean> isTelemarketingMaxQueueTimeAllowed = validationContext.getDefaultCampaignSettings().outbound()
                .isTelemarketingMaxQueueTimeAllowed();
        // campaign flag 67 is checked against the allowed telemarketing max queue time values
        Boolean val = CampaignFlagsUtil.isSet(campaign, 67);
        if (!isTelemarketingMaxQueueTimeAllowed.contains(val)) {
            throw new TelemarketingMaxQueueTimeNotValidException(isTelemarketingMaxQueueTimeAllowed, val);
        }
        return this;
    }

    @Override
    public void validate() throws CampaignConfigurationException {
        super.validate();
        // Order only decides which exception is reported: a campaign with both a bad queue timeout
        // and a bad ratio fails on the timeout, and the ratio is never checked.
        maxQueueTime().promptOfPlayActionOnMaxQueueTime()
                .dialingPriority()
                .dialingRatio()
                .extendedStrategy()
                .isTelemarketingMaxQueueTimeAllowed();
    }
}
