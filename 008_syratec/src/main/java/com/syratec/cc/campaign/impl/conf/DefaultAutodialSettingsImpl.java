/*
 * Supplies autodial prioritization constraints through a private nested class. Each settings
 * instance creates one nested object and returns it from its getter.
 */
package com.syratec.cc.campaign.impl.conf;

import com.syratec.cc.interfaces.conf.constraints.RangeConstraint;

/**
 * Holds the same prioritization settings as the default outbound campaign settings,
 * kept as a separate implementation for autodial domain campaigns.
 */
public class DefaultAutodialSettingsImpl implements DefaultAutodialSettings {

    private static final class AutodialCampaignPrioritizationSettingsImpl implements CampaignPrioritizationSettings {
        /**
         * These arguments match those in DefaultOutboundSettingsImpl's nested class, but the two
         * are separate copies, so changing one leaves the other as it is.
         */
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

    private final CampaignPrioritizationSettings prioritizationSettings;

    /**
     * Each instance builds its own nested settings object. The field is final, so the getter
     * returns the same object on every call.
     */
    public DefaultAutodialSettingsImpl() {
        prioritizationSettings = new AutodialCampaignPrioritizationSettingsImpl();
    }

    @Override
    public CampaignPrioritizationSettings getCampaignPrioritizationSettings() {
        return prioritizationSettings;
    }
}
