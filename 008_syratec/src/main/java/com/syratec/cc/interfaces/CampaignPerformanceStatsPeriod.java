package com.syratec.cc.interfaces;

/**
 * Period over which campaign performance (abandon rate) is computed.
 */
public enum CampaignPerformanceStatsPeriod {
    /**
     * Computed over the last 30 days; SINCE_MIDNIGHT uses the day of the domain time zone.
     */
    ROLLING_30_DAYS,
    SINCE_MIDNIGHT
}
