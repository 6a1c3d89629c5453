package com.syratec.cc.datatype.common.validator;

import com.syratec.cc.datatype.common.validator.exceptions.NumberDigitsAfterException;
import com.syratec.cc.datatype.common.validator.exceptions.NumberDigitsBeforeException;
import com.syratec.cc.datatype.common.validator.exceptions.NumberMaxException;
import com.syratec.cc.datatype.common.validator.exceptions.NumberMinException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.helper.Validator;

import java.math.BigDecimal;

/**
 * A number must lie within the bounds given (each may be null) and fit the digits of the field:
 * at most scale digits after the decimal point and precision - scale before it. No value passes.
 */
public class NumberValidator implements Validator<Double, ValidateException> {

    private final int precision;
    private final int scale;
    private final Double min;
    private final Double max;

    public NumberValidator(int precision, int scale, Double min, Double max) {
        this.precision = precision;
        this.scale = scale;
        this.min = min;
        this.max = max;
    }

    @Override
    public void validate(Double value) throws ValidateException {
        if (value == null) {
            return;
        }
        if (min != null && value < min) {
            throw new NumberMinException(min, value);
        }
        if (max != null && value > max) {
            throw new NumberMaxException(max, value);
        }
        // stripTrailingZeros gives the fewest digits: 12.50 has 1 after the point, and 1200.0
        // becomes 1.2E+3 with scale -2, hence the clamp at 0.
        BigDecimal number = BigDecimal.valueOf(value).stripTrailingZeros();
        int digitsAfter = Math.max(number.scale(), 0);
        if (digitsAfter > scale) {
            throw new NumberDigitsAfterException(scale);
        }
        // Precision minus scale: 1200.0 has 2 - (-2) = 4 digits before the point; 0.05 has 1 - 2,
        // clamped to 0.
        int digitsBefore = Math.max(number.precision() - number.scale(), 0);
        if (digitsBefore > precision - scale) {
            throw new NumberDigitsBeforeException(precision - scale);
        }
    }
}
