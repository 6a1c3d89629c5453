/*
 * Immutable value of a domain's caller-id choices: two nullable ANI group ids, one for calls
 * outside campaigns and one for basic campaign calls, plus three flags. All five values are set
 * only through the constructor. The group ids and the manual-campaign flag are read through
 * accessors named after the fields, without a get prefix; the two agent DID flags use is...
 * getters. Equality and hash cover all five fields, so the same settings loaded twice compare
 * equal when nothing changed.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * Which ANI groups a domain uses for calls outside campaigns and for basic campaign calls, and
 * whether the agent's DID number is used instead.
 */
public class DomainAniGroupSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null when no group is chosen; equals and hashCode both accept null here.
     */
    private final Long groupForNonCampaignCalls;
    private final Long groupForBasicCampaignCalls;
    private final boolean applyToManualCampaignCalls;
    private final boolean agentDIDForNotCampCalls;
    private final boolean agentDIDForBasicCampCalls;

    public DomainAniGroupSettings(Long groupForNonCampaignCalls, Long groupForBasicCampaignCalls,
                                  boolean applyToManualCampaignCalls, boolean agentDIDForNotCampCalls,
                                  boolean agentDIDForBasicCampCalls) {
        this.groupForNonCampaignCalls = groupForNonCampaignCalls;
        this.groupForBasicCampaignCalls = groupForBasicCampaignCalls;
        this.applyToManualCampaignCalls = applyToManualCampaignCalls;
        this.agentDIDForNotCampCalls = agentDIDForNotCampCalls;
        this.agentDIDForBasicCampCalls = agentDIDForBasicCampCalls;
    }

    public Long groupForNonCampaignCalls() {
        return groupForNonCampaignCalls;
    }

    public Long groupForBasicCampaignCalls() {
        return groupForBasicCampaignCalls;
    }

    public boolean applyToManualCampaignCalls() {
        return applyToManualCampaignCalls;
    }

    public boolean isAgentDIDForNotCampCalls() {
        return agentDIDForNotCampCalls;
    }

    public boolean isAgentDIDForBasicCampCalls() {
        return agentDIDForBasicCampCalls;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DomainAniGroupSettings)) {
            return false;
        }
        DomainAniGroupSettings that = (DomainAniGroupSettings) o;
        // Primitive flags are compared first with ==, then the nullable group ids through
        // Objects.equals; the order does not change the result, only how early a mismatch ends the
        // check.
        return applyToManualCampaignCalls == that.applyToManualCampaignCalls
                && agentDIDForNotCampCalls == that.agentDIDForNotCampCalls
                && agentDIDForBasicCampCalls == that.agentDIDForBasicCampCalls
                && Objects.equals(groupForNonCampaignCalls, that.groupForNonCampaignCalls)
                && Objects.equals(groupForBasicCampaignCalls, that.groupForBasicCampaignCalls);
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupForNonCampaignCalls, groupForBasicCampaignCalls, applyToManualCampaignCalls,
                agentDIDForNotCampCalls, agentDIDForBasicCampCalls);
    }

    @Override
    public String toString() {
        // The labels differ from the field names: nonCampaignGroup and basicCampaignGroup print
        // the two group ids, and applyToManual prints the manual-campaign flag.
        return "{nonCampaignGroup=" + groupForNonCampaignCalls + " basicCampaignGroup=" + groupForBasicCampaignCalls
                + " applyToManual=" + applyToManualCampaignCalls + " agentDIDForNotCampCalls=" + agentDIDForNotCampCalls
                + " agentDIDForBasicCampCalls=" + agentDIDForBasicCampCalls + '}';
    }
}
