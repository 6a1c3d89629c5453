/*
 * Checks a date first against the allowed year range and then against the optional bounds, so an
 * out-of-range year is reported before any bound; the date-time validator also uses the year
 * check.
 */
package com.syratec.cc.datatype.common.validator;

import com.syratec.cc.datatype.common.formatter.DateFormatter;
import com.syratec.cc.datatype.common.validator.exceptions.DateAfterException;
import com.syratec.cc.datatype.common.validator.exceptions.DateBeforeException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.datatype.common.validator.exceptions.YearInvalidException;
import com.syratec.helper.Validator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A date must have a year from {@link DateFormatter#MIN_YEAR} to {@link DateFormatter#MAX_YEAR}
 * and lie within the bounds given (each may be null). No value passes.
 */
public class DateValidator implements Validator<Date, ValidateException> {

    private final Date max;
    private final Date min;

    public DateValidator(Date max, Date min) {
        this.max = max;
        this.min = min;
    }

    @Override
    public void validate(Date value) throws ValidateException {
        if (value == null) {
            return;
        }
        checkYear(value);
        // A date exactly equal to min or max passes, since only before and after fail.
        if (min != null && value.before(min)) {
            throw new DateBeforeException(min);
        }
        if (max != null && value.after(max)) {
            throw new DateAfterException(max);
        }
    }

    static void checkYear(Date value) throws YearInvalidException {
        // The year is read in GMT so the result does not depend on the server's time zone.
        Calendar calendar = Calendar.getInstance(DateFormatter.GMT);
        calendar.setTime(value);
        int year = calendar.get(Calendar.YEAR);
        if (calendar.get(Calendar.ERA) == GregorianCalendar.BC) {
            // Calendar counts BC years upward from 1; 1 - year turns 1 BC into 0 and 2 BC into -1
            // before the range check.
            year = 1 - year;
        }
        if (year < DateFormatter.MIN_YEAR || year > DateFormatter.MAX_YEAR) {
            throw new YearInvalidException(year);
        }
    }
}
