/*
 * Holds one campaign's running call counters (dialing attempts, skipped, answered, dispositioned
 * and preview skips) as a serializable bean, keyed by its own id and the owning campaign id.
 * Equality depends on identity: equals first requires a non-null id on both sides, then hands the
 * field comparison to isIdentical. hashCode mixes in every field, id included, so equal values
 * always hash alike.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.MetaValue;

import java.io.Serializable;

@Deprecated
public class CampaignAccumulativeStatsValue extends MetaValue implements Serializable {
    /**
     * Null until assigned; while null the object has no identity, and equals matches it only
     * against itself.
     */
    private Long id;

    private int dialingAttempts;

    private int skipped;

    private int answered;

    private int dispositioned;

    private int callsSkippedInPreview;

    private Long campaignId;

    public CampaignAccumulativeStatsValue() {
    }

    public CampaignAccumulativeStatsValue(Long id, int dialingAttempts, int skipped, int answered, int dispositioned, int callsSkippedInPreview, Long campaignId) {
        this.id = id;
        this.dialingAttempts = dialingAttempts;
        this.skipped = skipped;
        this.answered = answered;
        this.dispositioned = dispositioned;
        this.callsSkippedInPreview = callsSkippedInPreview;
        this.campaignId = campaignId;
    }

    /**
     * Copies all seven fields one by one; the Long fields share references, and Long values cannot
     * change. A null argument throws NullPointerException at the first field read.
     */
    public CampaignAccumulativeStatsValue(CampaignAccumulativeStatsValue campaignValue) {
        this.id = campaignValue.id;
        this.dialingAttempts = campaignValue.dialingAttempts;
        this.skipped = campaignValue.skipped;
        this.answered = campaignValue.answered;
        this.dispositioned = campaignValue.dispositioned;
        this.callsSkippedInPreview = campaignValue.callsSkippedInPreview;
        this.campaignId = campaignValue.campaignId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getDialingAttempts() {
        return dialingAttempts;
    }

    public void setDialingAttempts(int dialingAttempts) {
        this.dialingAttempts = dialingAttempts;
    }

    public int getSkipped() {
        return skipped;
    }

    public void setSkipped(int skipped) {
        this.skipped = skipped;
    }

    public int getAnswered() {
        return answered;
    }

    public void setAnswered(int answered) {
        this.answered = answered;
    }

    public int getDispositioned() {
        return dispositioned;
    }

    public void setDispositioned(int dispositioned) {
        this.dispositioned = dispositioned;
    }

    public int getCallsSkippedInPreview() {
        return callsSkippedInPreview;
    }

    public void setCallsSkippedInPreview(int callsSkippedInPreview) {
        this.callsSkippedInPreview = callsSkippedInPreview;
    }

    public Long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(Long campaignId) {
        this.campaignId = campaignId;
    }

    /**
     * Renders every field as name=value pairs separated by spaces inside braces, e.g. {id=3
     * dialingAttempts=10 ... campaignId=7}; a null Long field prints as null.
     */
    public String toString() {
        StringBuilder out = new StringBuilder(256);
        out.append('{');
        out.append("id=");
        out.append(getId());
        out.append(" ");
        out.append("dialingAttempts=");
        out.append(getDialingAttempts());
        out.append(" ");
        out.append("skipped=");
        out.append(getSkipped());
        out.append(" ");
        out.append("answered=");
        out.append(getAnswered());
        out.append(" ");
        out.append("dispositioned=");
        out.append(getDispositioned());
        out.append(" ");
        out.append("callsSkippedInPreview=");
        out.append(getCallsSkippedInPreview());
        out.append(" ");
        out.append("campaignId=");
        out.append(getCampaignId());
        out.append('}');
        return out.toString();
    }

    /**
     * Identity means an id is set; both identity checks in equals rely on it.
     */
    protected boolean hasIdentity() {
        return id != null;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // Without an id this object equals nothing but itself, even an id-less copy with the same
        // counters.
        if (!hasIdentity()) {
            return false;
        }

        if (other instanceof CampaignAccumulativeStatsValue) {
            CampaignAccumulativeStatsValue that = (CampaignAccumulativeStatsValue) other;
            // The other side needs an id too, so two values without ids never compare equal.
            if (!that.hasIdentity()) {
                return false;
            }
            boolean lEquals = true;
            if (this.id == null) {
                lEquals = lEquals && (that.id == null);
            } else {
                lEquals = lEquals && this.id.equals(that.id);
            }
            // Matching ids are not enough: the counters and campaignId must match as well, so
            // equal ids with different counters are still unequal.
            lEquals = lEquals && isIdentical(that);
            return lEquals;
        }

        return false;
    }

    /**
     * Compares the five counters and campaignId but ignores id, so a copy given a different id
     * still counts as identical. Any argument that is not a CampaignAccumulativeStatsValue, null
     * included, yields false.
     */
    public boolean isIdentical(Object other) {
        if (other instanceof CampaignAccumulativeStatsValue) {
            CampaignAccumulativeStatsValue that = (CampaignAccumulativeStatsValue) other;
            boolean lEquals = true;
            lEquals = lEquals && (this.dialingAttempts == that.dialingAttempts);
            lEquals = lEquals && (this.skipped == that.skipped);
            lEquals = lEquals && (this.answered == that.answered);
            lEquals = lEquals && (this.dispositioned == that.dispositioned);
            lEquals = lEquals && (this.callsSkippedInPreview == that.callsSkippedInPreview);
            if (this.campaignId == null) {
                lEquals = lEquals && (that.campaignId == null);
            } else {
                lEquals = lEquals && this.campaignId.equals(that.campaignId);
            }
            return lEquals;
        }

        return false;
    }

    /**
     * Starts at 17 and folds in each field as result = 37 * result + field, counting null Longs as
     * 0; for id 5 the first step gives 37 * 17 + 5 = 634. The int arithmetic wraps on overflow
     * without error.
     */
    public int hashCode() {
        int result = 17;
        result = 37 * result + ((this.id != null) ? this.id.hashCode() : 0);
        result = 37 * result + this.dialingAttempts;
        result = 37 * result + this.skipped;
        result = 37 * result + this.answered;
        result = 37 * result + this.dispositioned;
        result = 37 * result + this.callsSkippedInPreview;
        result = 37 * result + ((this.campaignId != null) ? this.campaignId.hashCode() : 0);
        return result;
    }
}
