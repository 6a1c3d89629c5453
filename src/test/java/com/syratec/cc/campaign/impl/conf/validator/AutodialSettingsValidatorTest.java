/*
 * Checks that the campaign settings validator throws CampaignPriorityOutOfRangeException for an
 * autodial campaign whose dialing priority is 100, with the default settings supplied through a
 * mocked validation context.
 */
package com.syratec.cc.campaign.impl.conf.validator;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.campaign.impl.conf.DefaultCampaignSettingsFactory;
import com.syratec.cc.interfaces.CampaignPriorityOutOfRangeException;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.StateDialingRule;
import com.syratec.cc.interfaces.TimeZoneAssignment;
import com.syratec.util.FlagsUtil;

import org.junit.jupiter.api.Test;

class AutodialSettingsValidatorTest {

    @Test
    void autodialPriorityOutsideTheAutodialRangeIsRejected() {
        PDCampaignValue campaign = new PDCampaignValue();
        // Starting from no flags, only the autodial flag is set, which puts the campaign under the
        // autodial priority range.
        campaign.setFlags(FlagsUtil.set(0L, CampaignUtils.AUTODIAL_FLAG));
        campaign.setTimeZoneAssignment(TimeZoneAssignment.getDefault());
        campaign.setStateDialingRule(StateDialingRule.getDefault());
        // 100 is the value expected to fall outside the autodial range; the time zone and state
        // dialing rule above are set to their defaults, so only the priority departs from them.
        campaign.setDialingPriority(100);
        ValidationContext context = mock(ValidationContext.class);
        // The validator takes its default campaign settings from the context, and the mock returns
        // the ones the factory builds when given false.
        when(context.getDefaultCampaignSettings()).thenReturn(DefaultCampaignSettingsFactory.create(false));

        assertThrows(CampaignPriorityOutOfRangeException.class,
                () -> CampaignSettingsValidator.validate(campaign, context));
    }
}
