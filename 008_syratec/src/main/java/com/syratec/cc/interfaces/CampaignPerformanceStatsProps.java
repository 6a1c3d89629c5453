package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Objects;
import java.util.TimeZone;

/**
 * How a domain computes campaign performance: the period and the domain time zone, which gives the
 * hour offset of the "since midnight" day.
 */
public class CampaignPerformanceStatsProps implements Serializable {

    private static final long serialVersionUID = 1L;

    public final CampaignPerformanceStatsPeriod period;
    public final TimeZone timeZone;

    public CampaignPerformanceStatsProps(CampaignPerformanceStatsPeriod period, TimeZone timeZone) {
        this.period = period;
        this.timeZone = timeZone;
    }

    public CampaignPerformanceStatsProps(CampaignPerformanceStatsProps other) {
        this.period = other.period;
        // TimeZone is mutable, so the copy takes its own clone; the enum period can be shared.
        this.timeZone = other.timeZone == null ? null : (TimeZone) other.timeZone.clone();
    }

    /**
     * The current UTC offset of the time zone in whole hours, from 0 to 23 (UTC-5 gives 19).
     */
    public int getHourOffset() {
        // No time zone gives offset 0, the same as UTC.
        if (timeZone == null) {
            return 0;
        }
        // Integer division truncates toward zero: UTC+5:30 gives 5 and UTC-3:30 gives -3. The
        // offset is taken at the current instant, so daylight saving changes it during the year.
        int hours = timeZone.getOffset(System.currentTimeMillis()) / 3600000;
        // Moves negative hours into 0..23, as -3 becomes ((-3 % 24) + 24) % 24 = 21.
        return ((hours % 24) + 24) % 24;
    }

    /**
     * Time zones are compared by id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CampaignPerformanceStatsProps)) {
            return false;
        }
        CampaignPerformanceStatsProps that = (CampaignPerformanceStatsProps) o;
        return period == that.period
                && Objects.equals(timeZone == null ? null : timeZone.getID(),
                        that.timeZone == null ? null : that.timeZone.getID());
    }

    @Override
    public int hashCode() {
        // Hashes the zone id, as equals compares it, so equal props always hash alike.
        return Objects.hash(period, timeZone == null ? null : timeZone.getID());
    }

    @Override
    public String toString() {
        return "{period=" + period + ", timeZone=" + (timeZone == null ? null : timeZone.getID()) + '}';
    }
}
