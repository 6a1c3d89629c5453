/*
 * Serializable holder for a campaign id, an id and a long flags value, with a copy constructor and
 * bean accessors. Two values are equal only when both have both ids set, those ids match, and
 * their flags match. hashCode mixes all three fields, so equal values always hash alike.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

public class PDCampaignDispositionAttributeValue implements Serializable {
    private java.lang.Long PDCampaignId;
    private java.lang.Long id;
    private long flags;

    public PDCampaignDispositionAttributeValue(Long PDCampaignId, Long id, long flags) {
        this.PDCampaignId = PDCampaignId;
        this.id = id;
        this.flags = flags;
    }

    /**
     * Copies all three fields, so the copy equals the original whenever both ids are set.
     */
    public PDCampaignDispositionAttributeValue(final PDCampaignDispositionAttributeValue otherValue) {
        this.PDCampaignId = otherValue.PDCampaignId;
        this.id = otherValue.id;
        this.flags = otherValue.flags;
    }

    public java.lang.Long getPDCampaignId() {
        return this.PDCampaignId;
    }

    public void setPDCampaignId(java.lang.Long PDCampaignId_) {
        this.PDCampaignId = PDCampaignId_;
    }

    public java.lang.Long getId() {
        return this.id;
    }

    public void setId(java.lang.Long id_) {
        this.id = id_;
    }

    public long getFlags() {
        return this.flags;
    }

    public void setFlags(long flags_) {
        this.flags = flags_;
    }

    /**
     * Note the labels: id prints as disposition_id and PDCampaignId as campaign_id.
     */
    public String toString() {
        StringBuilder out = new StringBuilder(256);
        out.append("{disposition_id=").append(id);
        out.append(", campaign_id=").append(PDCampaignId);
        out.append(", flags=").append(flags);
        out.append('}');

        return out.toString();
    }

    /**
     * Both ids must be non-null for a value to take part in equality by content.
     */
    protected boolean hasIdentity() {
        return (PDCampaignId != null) && (id != null);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Without both ids a value equals only itself, so two new objects with null ids are never
        // equal.
        if (!hasIdentity()) {
            return false;
        }
        if (o instanceof PDCampaignDispositionAttributeValue) {
            PDCampaignDispositionAttributeValue that = (PDCampaignDispositionAttributeValue) o;
            if (!that.hasIdentity()) {
                return false;
            }
            boolean lEquals = true;
            if (this.PDCampaignId == null) {
                lEquals = lEquals && (that.PDCampaignId == null);
            } else {
                lEquals = lEquals && (this.PDCampaignId.equals(that.PDCampaignId));
            }
            if (this.id == null) {
                lEquals = lEquals && (that.id == null);
            } else {
                lEquals = lEquals && (this.id.equals(that.id));
            }
            // Same ids with different flags, e.g. 1 and 3, are still unequal.
            lEquals = lEquals && this.isIdentical(that);
            return lEquals;
        }
        return false;
    }

    /**
     * Compares flags only and ignores both ids, so values for different dispositions with equal
     * flags count as identical.
     */
    public boolean isIdentical(Object o) {
        if (o instanceof PDCampaignDispositionAttributeValue) {
            PDCampaignDispositionAttributeValue that = (PDCampaignDispositionAttributeValue) o;
            boolean lEquals = true;
            lEquals = lEquals && (this.flags == that.flags);
            return lEquals;
        }
        return false;
    }

    public int hashCode() {
        // Uses 17/37 mixing; the long flags are folded to an int by XORing their high and low
        // halves, as Long.hashCode does.
        int _hashCode = 17;
        _hashCode = 37 * _hashCode + (PDCampaignId != null ? PDCampaignId.hashCode() : 0);
        _hashCode = 37 * _hashCode + (id != null ? id.hashCode() : 0);
        _hashCode = 37 * _hashCode + (int) (flags ^ (flags >>> 32));
        return _hashCode;
    }

}
