package com.syratec.cc.campaign.nlm.criteria;

import com.syratec.cc.interfaces.QueryTimePeriod;

import java.util.TimeZone;
import java.util.function.Supplier;

/**
 * Borders for date values (local midnights): a period in hours, minutes or seconds still covers
 * whole days, so "5 HOURS ago" is the day that held the time five hours ago.
 */
public class DateBorderCalculator extends DateTimeBorderCalculator {

    public DateBorderCalculator(Supplier<TimeZone> timeZone) {
        super(timeZone);
    }

    @Override
    protected QueryTimePeriod.Type getGranularity(QueryTimePeriod period) {
        QueryTimePeriod.Type type = period.getType();
        // the constants run from the coarsest unit (YEARS) to the finest (SECONDS)
        return type.ordinal() <= QueryTimePeriod.Type.DAYS.ordinal() ? type : QueryTimePeriod.Type.DAYS;
    }
}
