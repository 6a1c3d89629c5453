package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * A dialing list of a campaign: its order among the campaign's lists (priority) and the dialing
 * priority and ratio it is dialed with.
 */
public class PDListStateValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long campaignId;
    private Long PDListId;
    private int priority;
    private int dialingPriority;
    private int dialingRatio;

    public PDListStateValue() {
    }

    public PDListStateValue(Long id, Long campaignId, Long PDListId, int priority, int dialingPriority, int dialingRatio) {
        this.id = id;
        this.campaignId = campaignId;
        this.PDListId = PDListId;
        this.priority = priority;
        this.dialingPriority = dialingPriority;
        this.dialingRatio = dialingRatio;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(Long campaignId) {
        this.campaignId = campaignId;
    }

    public Long getPDListId() {
        return PDListId;
    }

    public void setPDListId(Long PDListId) {
        this.PDListId = PDListId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getDialingPriority() {
        return dialingPriority;
    }

    public void setDialingPriority(int dialingPriority) {
        this.dialingPriority = dialingPriority;
    }

    public int getDialingRatio() {
        return dialingRatio;
    }

    public void setDialingRatio(int dialingRatio) {
        this.dialingRatio = dialingRatio;
    }

    /**
     * Values are equal when they stand for the same stored row: both have an id and the ids are
     * equal. A value not stored yet (no id) equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass, not instanceof: an instance of a subclass never equals a
        // PDListStateValue, and the other way round.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PDListStateValue other = (PDListStateValue) o;
        // Only the id counts, so two values with the same id but different priorities or ratios
        // are equal.
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Without an id, the identity hash agrees with equals, which then holds only for the same
        // object. setId changes the hash, so do not call it while the value is in a hash set or is
        // a map key.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return "PDListStateValue[id=" + id + ", campaignId=" + campaignId + ", PDListId=" + PDListId + ", priority=" + priority + ", dialingPriority=" + dialingPriority + ", dialingRatio=" + dialingRatio + "]";
    }
}
