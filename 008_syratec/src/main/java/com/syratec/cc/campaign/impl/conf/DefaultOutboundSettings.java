/*
 * Declares the constraints a domain places on outbound campaigns: the domain flag, the max queue
 * time range, the prioritization ranges, and the allowed telemarketing queue-time flag values.
 */
package com.syratec.cc.campaign.impl.conf;

import com.syratec.cc.interfaces.conf.constraints.LongRangeConstraint;
import com.syratec.cc.interfaces.conf.constraints.SetConstraint;

/**
 * Represents user default setting constraints on outbound campaigns.
 * Immutable.
 */
public interface DefaultOutboundSettings {
    boolean isEuDomain();

    LongRangeConstraint getMaxQueueTimeRange();

    CampaignPrioritizationSettings getCampaignPrioritizationSettings();

    SetConstraint<Boolean> isTelemarketingMaxQueueTimeAllowed();

}
