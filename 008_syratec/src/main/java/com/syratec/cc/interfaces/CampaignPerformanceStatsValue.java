/*
 * Carries a campaign's connected and abandoned call counts on top of the statistics window fields
 * of its base class. The full constructor passes the window fields (id, window type, hour offset,
 * reset time, total calls, partition) up and keeps the two counters and the campaign id here.
 * Equality and hashing first defer to the base class and then add those three fields.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.StatsValue;

/**
 * Calls connected and abandoned by a campaign over the performance period, for the abandon rate.
 */
public class CampaignPerformanceStatsValue extends StatsValue {

    private static final long serialVersionUID = 1L;

    private int callsAbandoned;
    private int callsConnected;
    private long campaignId;

    public CampaignPerformanceStatsValue() {
    }

    public CampaignPerformanceStatsValue(Long id, int windowType, int hourOffset, long resetTime, int totalCalls,
                                         Long partitionId, int callsAbandoned, int callsConnected, long campaignId) {
        super(id, windowType, hourOffset, resetTime, totalCalls, partitionId);
        this.callsAbandoned = callsAbandoned;
        this.callsConnected = callsConnected;
        this.campaignId = campaignId;
    }

    public int getCallsAbandoned() {
        return callsAbandoned;
    }

    public int getCallsConnected() {
        return callsConnected;
    }

    public long getCampaignId() {
        return campaignId;
    }

    /**
     * Campaign id is the only field settable after construction, and it takes part in equals and
     * hashCode, so changing it alters a value already stored as a hash key.
     */
    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    @Override
    public int hashCode() {
        // Starts from the base hash, then folds in each counter and the campaign id with the
        // multiply-by-31 step, matching the fields compared in equals.
        int result = super.hashCode();
        result = 31 * result + callsAbandoned;
        result = 31 * result + callsConnected;
        result = 31 * result + Long.hashCode(campaignId);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        CampaignPerformanceStatsValue other = (CampaignPerformanceStatsValue) obj;
        return callsAbandoned == other.callsAbandoned
                && callsConnected == other.callsConnected
                && campaignId == other.campaignId;
    }

    @Override
    public String toString() {
        return "CampaignPerformanceStatsValue{campaignId=" + campaignId + ", windowType=" + getWindowType()
                + ", hourOffset=" + getHourOffset() + ", totalCalls=" + getTotalCalls() + ", connected="
                + callsConnected + ", abandoned=" + callsAbandoned + '}';
    }
}
