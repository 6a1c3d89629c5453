/*
 * Checks that a period in milliseconds lies within inclusive bounds, testing the maximum before
 * the minimum; a null value skips both checks, and a null bound skips its own check.
 */
package com.syratec.cc.datatype.common.validator;

import com.syratec.cc.datatype.common.validator.exceptions.TimePeriodMaxException;
import com.syratec.cc.datatype.common.validator.exceptions.TimePeriodMinException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.helper.Validator;

/**
 * A time period (milliseconds) must lie within the bounds given (each may be null). No value
 * passes.
 */
public class TimePeriodValidator implements Validator<Long, ValidateException> {

    private final Long max;
    private final Long min;

    public TimePeriodValidator(Long max, Long min) {
        this.max = max;
        this.min = min;
    }

    @Override
    public void validate(Long value) throws ValidateException {
        if (value == null) {
            return;
        }
        // With max 60000, a value of 60000 passes and 60001 fails; if min exceeds max, a value
        // above max reports the max error, not the min one.
        if (max != null && value > max) {
            throw new TimePeriodMaxException(max);
        }
        if (min != null && value < min) {
            throw new TimePeriodMinException(min);
        }
    }
}
