package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * The dropped (abandoned) and connected calls of a campaign since its drop-call statistics were
 * last reset, as administrators see them.
 */
public class CampaignDropCallStatsValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long campaignId;
    private final int callsAbandoned;
    private final int callsConnected;
    private final long resetTime;

    /**
     * The figures of the campaign's performance statistics.
     */
    public CampaignDropCallStatsValue(CampaignPerformanceStatsValue stats) {
        // This is a snapshot. The four figures are copied into final primitive fields, so later
        // changes to stats do not show here. stats must not be null.
        this.campaignId = stats.getCampaignId();
        this.callsAbandoned = stats.getCallsAbandoned();
        this.callsConnected = stats.getCallsConnected();
        this.resetTime = stats.getResetTime();
    }

    public long getCampaignId() {
        return campaignId;
    }

    public int getCallsAbandoned() {
        return callsAbandoned;
    }

    public int getCallsConnected() {
        return callsConnected;
    }

    /**
     * When the statistics were last reset, in milliseconds since the epoch.
     */
    public long getResetTime() {
        return resetTime;
    }

    @Override
    public String toString() {
        return "{campaignId=" + campaignId + " abandoned=" + callsAbandoned + " connected=" + callsConnected
                + " resetTime=" + resetTime + '}';
    }
}
