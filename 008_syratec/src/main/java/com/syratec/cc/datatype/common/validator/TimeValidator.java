package com.syratec.cc.datatype.common.validator;

import com.syratec.cc.datatype.common.validator.exceptions.TimeRangeException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.helper.Validator;

import java.util.Date;

/**
 * A time of day must lie within the bounds given (each may be null); only the time of day (GMT,
 * as times are stored) counts, not the date. A range whose start is after its end runs over
 * midnight (22:00 to 06:00). No value passes.
 */
public class TimeValidator implements Validator<Date, ValidateException> {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Date max;
    private final Date min;

    public TimeValidator(Date max, Date min) {
        this.max = max;
        this.min = min;
    }

    @Override
    public void validate(Date value) throws ValidateException {
        // With no bounds every time passes; below, timeOfDay is never given a null bound.
        if (value == null || (min == null && max == null)) {
            return;
        }
        long time = timeOfDay(value);
        boolean inRange;
        if (min == null) {
            inRange = time <= timeOfDay(max);
        } else if (max == null) {
            inRange = time >= timeOfDay(min);
        } else {
            long from = timeOfDay(min);
            long to = timeOfDay(max);
            // Bounds are inclusive. From 22:00 to 06:00 wraps, so 23:30 and 05:00 pass and 12:00
            // fails.
            inRange = from <= to ? (time >= from && time <= to) : (time >= from || time <= to);
        }
        if (!inRange) {
            throw new TimeRangeException(min, max);
        }
    }

    private static long timeOfDay(Date date) {
        // floorMod keeps dates before 1970 in 0 to DAY - 1: -1 ms gives 23:59:59.999, where %
        // would give -1.
        return Math.floorMod(date.getTime(), DAY);
    }
}
