package com.syratec.ivr.common;

import com.syratec.ivr.variables.TimeValue;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Reads a time of day in one time zone and gives the same moment as a time of day in another; the
 * offsets of the current day are used, so daylight saving time is taken into account.
 */
class TimeZoneConverterImpl implements TimeValueConverter {

    private final TimeZone inZone;
    private final TimeZone outZone;

    TimeZoneConverterImpl(TimeZone inZone, TimeZone outZone) {
        this.inZone = inZone;
        this.outZone = outZone;
    }

    @Override
    public TimeValue convert(TimeValue timeValue) {
        // A null time passes through as null.
        if (timeValue == null) {
            return null;
        }
        // The calendar starts at the current moment in the input zone, so the offset is today's.
        Calendar in = timeValue.setTimeInCalendar(Calendar.getInstance(inZone));
        Calendar out = Calendar.getInstance(outZone);
        // Copying the instant keeps the moment; the fields then read in the output zone. For
        // example, 09:30 at UTC+2 gives 07:30 in UTC.
        out.setTimeInMillis(in.getTimeInMillis());
        return new TimeValue(timeValue.isSecure(), out.get(Calendar.HOUR_OF_DAY), out.get(Calendar.MINUTE));
    }

    @Override
    public String toString() {
        return "TimeZoneConverter{" + inZone.getID() + " -> " + outZone.getID() + "}";
    }
}
