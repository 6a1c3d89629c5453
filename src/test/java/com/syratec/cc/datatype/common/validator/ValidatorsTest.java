/*
 * Checks number, time, set and date validators by the inputs they accept and the exception type
 * each rejection raises.
 */
package com.syratec.cc.datatype.common.validator;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.cc.datatype.common.validator.exceptions.NumberDigitsAfterException;
import com.syratec.cc.datatype.common.validator.exceptions.NumberDigitsBeforeException;
import com.syratec.cc.datatype.common.validator.exceptions.SingleSelectionException;
import com.syratec.cc.datatype.common.validator.exceptions.TimeRangeException;
import com.syratec.cc.datatype.common.validator.exceptions.YearInvalidException;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

class ValidatorsTest {

    private static final long HOUR = 3600000L;

    @Test
    void numberMustFitPrecisionAndScale() throws Exception {
        // Five digits with two after the point leave three before it: 999.99 fits, 1000.0 needs
        // four before, and 1.234 needs three after.
        NumberValidator v = new NumberValidator(5, 2, null, null);
        v.validate(999.99);
        assertThrows(NumberDigitsBeforeException.class, () -> v.validate(1000.0));
        assertThrows(NumberDigitsAfterException.class, () -> v.validate(1.234));
    }

    @Test
    void timeRangeMayRunOverMidnight() throws Exception {
        // The test expects values 23 h and 2 h after the epoch to pass and one 12 h after it to
        // fail, so the accepted span runs across midnight.
        TimeValidator v = new TimeValidator(new Date(6 * HOUR), new Date(22 * HOUR));
        v.validate(new Date(23 * HOUR));
        v.validate(new Date(2 * HOUR));
        assertThrows(TimeRangeException.class, () -> v.validate(new Date(12 * HOUR)));
    }

    @Test
    void setAndDateRules() throws Exception {
        // The boolean flag allows several selections; with false, choosing both items raises
        // SingleSelectionException.
        new SetValidator<>(Arrays.asList("a", "b"), true).validate(Arrays.asList("a", "b"));
        assertThrows(SingleSelectionException.class,
                () -> new SetValidator<>(Arrays.asList("a", "b"), false).validate(Arrays.asList("a", "b")));
        assertThrows(YearInvalidException.class,
                () -> new DateValidator(null, null).validate(new Date(-40000L * 365 * 24 * HOUR)));
    }
}
