/*
 * Immutable value object for one disposition event, with constructor overloads that fill defaults
 * for omitted fields. equals and hashCode cover all seven fields, so a repeated event can be
 * matched against stored data, as the survey controller does with Objects.equals.
 */
package com.syratec.cc.campaign;

import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;

public final class DispositionSetterDataImpl implements DispositionSetterData {
    /**
     * Value stored when the campaign id argument is null, so getDispositionedCampaignId returns 0
     * to mean not specified.
     */
    private final long DISPOSITIONED_CAMPAIGN_ID_NOT_SPECIFIED = 0;

    private final CDRSession cdrSession;
    private final CDRParticipant setBy;
    private final long dispositionId;
    private final long dispositionTimeout;
    private final boolean previewCallDispositioned;
    private final long dispositionedCampaignId;
    private final long timeStamp;

    /**
     * Canonical constructor that every other overload delegates to; the campaign id is a boxed
     * Long so callers can pass null, e.g. null gives 0 and 42L gives 42.
     */
    public DispositionSetterDataImpl(
            Long dispositonedCampaignId,
            CDRSession cdrSession,
            CDRParticipant setBy,
            long dispositionId,
            long dispositionTimeout,
            boolean previewCallDispositioned,
            long timeStamp){
        this.cdrSession = cdrSession;
        this.setBy = setBy;
        this.dispositionId = dispositionId;
        this.dispositionTimeout = dispositionTimeout;
        this.previewCallDispositioned = previewCallDispositioned;
        this.dispositionedCampaignId = dispositonedCampaignId == null
                ? DISPOSITIONED_CAMPAIGN_ID_NOT_SPECIFIED
                : dispositonedCampaignId.longValue();
        this.timeStamp = timeStamp;
    }

    public DispositionSetterDataImpl(
            Long dispositonedCampaignId,
            CDRSession cdrSession,
            CDRParticipant setBy,
            long dispositionId,
            long dispositionTimeout,
            long timeStamp){
        // Same as the canonical form with previewCallDispositioned set to false.
        this(dispositonedCampaignId, cdrSession, setBy, dispositionId, dispositionTimeout, false, timeStamp);

    }

    public DispositionSetterDataImpl(
            Long dispositonedCampaignId,
            CDRSession cdrSession,
            CDRParticipant setBy,
            long dispositionId,
            long timeStamp ){
        // Timeout defaults to -1 and the preview flag to false.
        this(dispositonedCampaignId, cdrSession, setBy, dispositionId, -1, false, timeStamp);
    }

    public DispositionSetterDataImpl(
            Long dispositonedCampaignId,
            CDRSession cdrSession,
            long dispositionId,
            long timeStamp){
        // No setting participant: setBy is null, timeout -1 and preview false.
        this(dispositonedCampaignId, cdrSession, null, dispositionId, -1, false,  timeStamp);
    }

    public DispositionSetterDataImpl(
            Long dispositonedCampaignId,
            CDRSession cdrSession,
            boolean previewCallDispositioned,
            long dispositionId,
            long timeStamp){
        // Like the previous overload but lets the caller set the preview flag; here the boolean
        // comes before dispositionId.
        this(dispositonedCampaignId, cdrSession, null, dispositionId, -1, previewCallDispositioned, timeStamp);
    }

    public boolean isPreviewCallDispositioned() {
        return previewCallDispositioned;
    }

    @Override
    public CDRSession getCDRSession() {
        return cdrSession;
    }

    @Override
    public CDRParticipant getDispositionSetBy() {
        return setBy;
    }

    @Override
    public long getDispostionId() {
        return dispositionId;
    }

    @Override
    public long getDispositionTimeout() {
        return dispositionTimeout;
    }

    @Override
    public long getDispositionedCampaignId() {
        return dispositionedCampaignId;
    }

    @Override
    public long getDisposedTime() {
        return timeStamp;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()+"{" +
                " cdrSession=" + cdrSession +
                ", setBy=" + setBy +
                ", dispositionId=" + dispositionId +
                ", dispositionTimeout=" + dispositionTimeout +
                ", previewCallDispositioned=" + previewCallDispositioned +
                ", dispositionedCampaignId=" + dispositionedCampaignId +
                ", disposedTime=" + timeStamp +
                " }";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DispositionSetterDataImpl)) return false;

        DispositionSetterDataImpl that = (DispositionSetterDataImpl) o;

        // Every field takes part, timestamp included, so two otherwise identical events at
        // different times are unequal; a null session or participant equals only null.
        return dispositionId == that.dispositionId &&
                dispositionTimeout == that.dispositionTimeout &&
                previewCallDispositioned == that.previewCallDispositioned &&
                dispositionedCampaignId == that.dispositionedCampaignId &&
                (cdrSession != null ? cdrSession.equals(that.cdrSession) : that.cdrSession == null) &&
                (setBy != null ? setBy.equals(that.setBy) : that.setBy == null) &&
                timeStamp == that.timeStamp;
    }

    @Override
    public int hashCode() {
        // Null references contribute 0, matching the null handling in equals.
        int result = cdrSession != null ? cdrSession.hashCode() : 0;
        result = 31 * result + (setBy != null ? setBy.hashCode() : 0);
        // Each long is folded into an int by XORing its high and low 32 bits, e.g. 0x1_0000_0002
        // gives 1 ^ 2 = 3; each step multiplies by 31, so field order changes the result.
        result = 31 * result + (int) (dispositionId ^ (dispositionId >>> 32));
        result = 31 * result + (int) (dispositionTimeout ^ (dispositionTimeout >>> 32));
        result = 31 * result + (previewCallDispositioned ? 1 : 0);
        result = 31 * result + (int) (dispositionedCampaignId ^ (dispositionedCampaignId >>> 32));
        result = 31 * result + (int) (timeStamp ^ (timeStamp >>> 32));
        return result;
    }
}
