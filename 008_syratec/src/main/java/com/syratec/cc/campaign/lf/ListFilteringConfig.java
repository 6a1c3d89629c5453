package com.syratec.cc.campaign.lf;

import com.syratec.cc.campaign.interfaces.AsapQueryOrder;
import com.syratec.cc.interfaces.CampaignListDialingMode;
import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.cc.interfaces.TimeZoneAssignment;

import java.io.Serializable;
import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * Container for parameters required for list filtering.
 */
@Value @Builder
public class ListFilteringConfig implements Serializable {

    /**
     * Immutable and built through the Lombok builder; fields left unset by the builder are null,
     * zero or false.
     */
    private final long listId;
    private final long campaignId;
    private final CampaignListDialingMode dialMode;
    private final TimeZoneAssignment timeZoneAssignment;
    /**
     * Whether or not need to check the DNC list or not.
     */
    private final boolean checkDncList;
    /**
     * One flag per number field; the shown code does not check its length against the three number
     * fields.
     */
    private final List<Boolean> numberEnabled;
    private final CrmCriteria crmCriteria;
    private final int maxDialAttempts;
    private final AsapQueryOrder asapQueryOrder;

}
