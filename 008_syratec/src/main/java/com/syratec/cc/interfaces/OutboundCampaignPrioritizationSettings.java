/*
 * Immutable, serializable pair of flags saying whether priority and ratio are enabled for outbound
 * campaign prioritization, built through the constructor or the Lombok builder. toBuilder gives a
 * builder preset with both flags, for making altered copies. Equality, hash and text depend only
 * on the two flags.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

import lombok.Builder;

@Builder(toBuilder = true)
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
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false, so with both
        // flags true the result is 31 * (31 + 1231) + 1231 = 40353.
        result = prime * result + (priorityEnabled ? 1231 : 1237);
        result = prime * result + (ratioEnabled ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means an instance of a subclass never equals an instance of this
        // class, even with the same flags.
        if (getClass() != obj.getClass())
            return false;
        OutboundCampaignPrioritizationSettings other = (OutboundCampaignPrioritizationSettings) obj;
        if (priorityEnabled != other.priorityEnabled)
            return false;
        if (ratioEnabled != other.ratioEnabled)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // With priority on and ratio off this yields "OutboundCampaignPrioritizationSettings[
        // priority=enabled, ratio=disabled]".
        return "OutboundCampaignPrioritizationSettings[ " +
                "priority=" + (priorityEnabled ? "enabled" : "disabled") +
                ", ratio=" + (ratioEnabled ? "enabled" : "disabled") +
                "]";
    }

}
