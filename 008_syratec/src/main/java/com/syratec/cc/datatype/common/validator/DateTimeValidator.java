package com.syratec.cc.datatype.common.validator;

import com.syratec.cc.datatype.common.validator.exceptions.DateTimeAfterException;
import com.syratec.cc.datatype.common.validator.exceptions.DateTimeBeforeException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.helper.Validator;

import java.util.Date;

/**
 * A date and time must have a valid year (see {@link DateValidator}) and lie within the bounds
 * given (each may be null). No value passes.
 */
public class DateTimeValidator implements Validator<Date, ValidateException> {

    private final Date max;
    private final Date min;

    /**
     * The bounds come in the order max, then min.
     */
    public DateTimeValidator(Date max, Date min) {
        this.max = max;
        this.min = min;
    }

    @Override
    public void validate(Date value) throws ValidateException {
        // Null passes without any check, the year included.
        if (value == null) {
            return;
        }
        DateValidator.checkYear(value);
        // Both bounds are inclusive, because before and after are strict. A value equal to min or
        // max passes.
        if (min != null && value.before(min)) {
            throw new DateTimeBeforeException(min);
        }
        if (max != null && value.after(max)) {
            throw new DateTimeAfterException(max);
        }
    }
}
