package com.syratec.cc.campaign.nlm.criteria;

import com.syratec.cc.interfaces.QueryTimePeriod;

import java.util.TimeZone;
import java.util.function.Supplier;

/**
 * Borders for date and time values: the period covers one unit of its own kind, in the time zone
 * given by the supplier (read at each call, so a changed domain time zone applies at once).
 */
public class DateTimeBorderCalculator implements QueryTimePeriodBordersCalculator {

    /**
     * The supplier is read once per border, so the two borders of one evaluation may use different
     * zones if the zone changes in between.
     */
    private final Supplier<TimeZone> timeZone;

    public DateTimeBorderCalculator(Supplier<TimeZone> timeZone) {
        this.timeZone = timeZone;
    }

    /** The unit the borders are aligned to. */
    protected QueryTimePeriod.Type getGranularity(QueryTimePeriod period) {
        // Overrides may make the granularity coarser than the period's unit, but never finer, as
        // TimePeriodUtil requires.
        return period.getType();
    }

    @Override
    public long getLeftBorder(QueryTimePeriod period, long timeInMillis) {
        return TimePeriodUtil.getLeftBorder(period, timeInMillis, timeZone.get(), getGranularity(period));
    }

    @Override
    public long getRightBorder(QueryTimePeriod period, long timeInMillis) {
        return TimePeriodUtil.getRightBorder(period, timeInMillis, timeZone.get(), getGranularity(period));
    }

    @Override
    public long getMatchStart(QueryTimePeriod period, long valueInMillis) {
        return TimePeriodUtil.getMatchStart(period, valueInMillis, timeZone.get(), getGranularity(period));
    }

    @Override
    public long getMatchEnd(QueryTimePeriod period, long valueInMillis) {
        return TimePeriodUtil.getMatchEnd(period, valueInMillis, timeZone.get(), getGranularity(period));
    }
}
