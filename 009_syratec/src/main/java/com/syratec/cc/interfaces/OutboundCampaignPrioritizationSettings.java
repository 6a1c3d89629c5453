/*
 * Immutable, serializable pair of flags saying whether campaign priority and ratio are enabled,
 * compared and hashed by both flags. Instances come from the constructor, from builder(), or from
 * toBuilder(). toBuilder() seeds a new builder with this object's flags, so one flag can be
 * changed without touching the other. The builder is mutable, and build() snapshots its current
 * flags into a new object.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

public class OutboundCampaignPrioritizationSettings implements Serializable {

    private final boolean priorityEnabled;
    private final boolean ratioEnabled;

    public OutboundCampaignPrioritizationSettings(boolean priorityEnabled, boolean ratioEnabled) {
        this.priorityEnabled = priorityEnabled;
        this.ratioEnabled = ratioEnabled;
    }

    public boolean getPriorityEnabled() {
        return priorityEnabled;
    }

    public boolean getRatioEnabled() {
        return ratioEnabled;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the constants Boolean.hashCode uses for true and false. With both
        // flags true: 31*1+1231 = 1262, then 31*1262+1231 = 40353.
        result = prime * result + (priorityEnabled ? 1231 : 1237);
        result = prime * result + (ratioEnabled ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        OutboundCampaignPrioritizationSettings other = (OutboundCampaignPrioritizationSettings) obj;
        if (priorityEnabled != other.priorityEnabled) {
            return false;
        }
        // Two settings are equal only when both flags match. Because of the getClass check, a
        // subclass instance never equals a plain one.
        return ratioEnabled == other.ratioEnabled;
    }

    @Override
    public String toString() {
        // For example, priority on and ratio off gives "OutboundCampaignPrioritizationSettings[
        // priority=enabled, ratio=disabled]".
        return "OutboundCampaignPrioritizationSettings[ priority=" + (priorityEnabled ? "enabled" : "disabled")
                + ", ratio=" + (ratioEnabled ? "enabled" : "disabled") + "]";
    }

    public static OutboundCampaignPrioritizationSettingsBuilder builder() {
        return new OutboundCampaignPrioritizationSettingsBuilder();
    }

    public OutboundCampaignPrioritizationSettingsBuilder toBuilder() {
        return new OutboundCampaignPrioritizationSettingsBuilder().priorityEnabled(priorityEnabled)
                .ratioEnabled(ratioEnabled);
    }

    public static class OutboundCampaignPrioritizationSettingsBuilder {
        private boolean priorityEnabled;
        private boolean ratioEnabled;

        /**
         * Package-private, so code outside this package gets builders only through builder() or
         * toBuilder().
         */
        OutboundCampaignPrioritizationSettingsBuilder() {
        }

        public OutboundCampaignPrioritizationSettingsBuilder priorityEnabled(boolean priorityEnabled) {
            this.priorityEnabled = priorityEnabled;
            return this;
        }

        public OutboundCampaignPrioritizationSettingsBuilder ratioEnabled(boolean ratioEnabled) {
            this.ratioEnabled = ratioEnabled;
            return this;
        }

        /**
         * Can be called repeatedly, each time returning a new object. Flags never set default to
         * false.
         */
        public OutboundCampaignPrioritizationSettings build() {
            return new OutboundCampaignPrioritizationSettings(priorityEnabled, ratioEnabled);
        }

        @Override
        public String toString() {
            return "OutboundCampaignPrioritizationSettings.OutboundCampaignPrioritizationSettingsBuilder(priorityEnabled="
                    + priorityEnabled + ", ratioEnabled=" + ratioEnabled + ")";
        }
    }

}
