/*
 * Fixes outbound campaign constraints by domain. The constructor picks the max queue time range
 * and the allowed telemarketing queue-time values from the EU flag, while the prioritization
 * ranges are the same for every domain. The two set constraints are static and shared by all
 * instances. The other fields are built per instance and never reassigned.
 */
package com.syratec.cc.campaign.impl.conf;

import com.syratec.cc.interfaces.conf.constraints.LongRangeConstraint;
import com.syratec.cc.interfaces.conf.constraints.RangeConstraint;
import com.syratec.cc.interfaces.conf.constraints.SetConstraint;

import java.util.HashSet;
import java.util.Set;

public class DefaultOutboundSettingsImpl implements DefaultOutboundSettings {

    /**
     * Holds the same arguments as the autodial nested class, but as a separate copy, so the two
     * can be changed independently.
     */
    private static final class OutboundCampaignPrioritizationSettingsImpl implements CampaignPrioritizationSettings {
        private final RangeConstraint<Integer> priorityRange = new RangeConstraint<>(1, 99, 3);
        private final RangeConstraint<Integer> ratioRange = new RangeConstraint<>(1, 99, 50);

        @Override
        public RangeConstraint<Integer> getPriorityRange() {
            return priorityRange;
        }

        @Override
        public RangeConstraint<Integer> getRatioRange() {
            return ratioRange;
        }
    }

    /**
     * Outside EU domains, both true and false are accepted.
     */
    private static final SetConstraint<Boolean> US_IS_TELEMARKETING_MAX_QUEUE_TIME_ALLOWED;
    private static final SetConstraint<Boolean> EURO_IS_TELEMARKETING_MAX_QUEUE_TIME_ALLOWED;
    static {
        // The non-EU set holds both Boolean values, while the EU set built below holds only false.
        Set<Boolean> validValues = new HashSet<>();
        validValues.add(Boolean.TRUE);
        validValues.add(Boolean.FALSE);
        US_IS_TELEMARKETING_MAX_QUEUE_TIME_ALLOWED = new SetConstraint<>(validValues);

        Set<Boolean> euValidValues = new HashSet<>();
        euValidValues.add(Boolean.FALSE);

        EURO_IS_TELEMARKETING_MAX_QUEUE_TIME_ALLOWED = new SetConstraint<>(euValidValues);
    }

    private final boolean isEuDomain;
    private final LongRangeConstraint maxQueueTimeRange;
    private final CampaignPrioritizationSettings prioritizationSettings;
    private final SetConstraint<Boolean> isTelemarketingMaxQueueTimeAllowed;


    public DefaultOutboundSettingsImpl(boolean isEuDomain) {
        this.isEuDomain = isEuDomain;
        // EU domains get the arguments 1, 2 and 1; other domains get 1, 3599 and 1.
        maxQueueTimeRange = isEuDomain ? new LongRangeConstraint(1L, 2L, 1L) : new LongRangeConstraint(1L, 3599L, 1L);
        prioritizationSettings = new OutboundCampaignPrioritizationSettingsImpl();
        // The constraint is not copied: every instance with the same EU flag refers to the same
        // static constraint.
        isTelemarketingMaxQueueTimeAllowed = isEuDomain ? EURO_IS_TELEMARKETING_MAX_QUEUE_TIME_ALLOWED : US_IS_TELEMARKETING_MAX_QUEUE_TIME_ALLOWED;
    }

    @Override
    public boolean isEuDomain() {
        return isEuDomain;
    }

    @Override
    public LongRangeConstraint getMaxQueueTimeRange() {
        return maxQueueTimeRange;
    }

    @Override
    public CampaignPrioritizationSettings getCampaignPrioritizationSettings() {
        return prioritizationSettings;
    }

    @Override
    public SetConstraint<Boolean> isTelemarketingMaxQueueTimeAllowed() {
        return isTelemarketingMaxQueueTimeAllowed;
    }
}
