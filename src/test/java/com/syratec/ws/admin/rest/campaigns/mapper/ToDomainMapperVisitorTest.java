/*
 * Checks that a PATCH merge of an outbound campaign with monitorDroppedCalls true sets bit 17 of
 * the domain campaign's flags, even when the common and dialing campaign data are null.
 */
package com.syratec.ws.admin.rest.campaigns.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.ws.admin.rest.campaigns.model.ROutboundCampaign;
import com.syratec.ws.admin.rest.common.api.mapper.MergeMode;

import org.junit.jupiter.api.Test;

class ToDomainMapperVisitorTest {

    @Test
    void outboundPatchKeepsTheMonitorDroppedCallsChange() {
        ROutboundCampaign outbound = ROutboundCampaign.builder()
                .commonCampaignData(null).dialingCampaignData(null).monitorDroppedCalls(true).build();
        PDCampaignValue campaign = new PDCampaignValue();

        ToDomainMapperVisitor.mergeWithDomain(outbound, campaign, null, null, MergeMode.PATCH);

        // Masking with 1L << 17, which is 131072, ignores every other flag bit, so the assertion
        // holds only if bit 17 is set.
        assertEquals(1L << 17, campaign.getFlags() & (1L << 17));
    }
}
