/*
 * Exposes the allowed ranges for a campaign's dialing priority and dialing ratio.
 */
package com.syratec.cc.campaign.impl.conf;

import com.syratec.cc.interfaces.conf.constraints.RangeConstraint;

public interface CampaignPrioritizationSettings {

    RangeConstraint<Integer> getPriorityRange();

    RangeConstraint<Integer> getRatioRange();
}
