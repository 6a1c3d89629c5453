package com.syratec.cc.datatype.common.validator;

import com.syratec.cc.datatype.common.validator.exceptions.StringMaxException;
import com.syratec.cc.datatype.common.validator.exceptions.StringMinException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.helper.Validator;

/**
 * Text must have from min to max characters (each bound may be null). No text, or empty text,
 * passes (the required check is separate).
 */
public class StringLengthValidator implements Validator<String, ValidateException> {

    private final Integer max;
    private final Integer min;

    public StringLengthValidator(Integer max, Integer min) {
        this.max = max;
        this.min = min;
    }

    @Override
    public void validate(String value) throws ValidateException {
        // Empty text passes even when min is 1 or more.
        if (value == null || value.isEmpty()) {
            return;
        }
        // length() counts UTF-16 units, so a character outside the BMP counts as 2.
        if (max != null && value.length() > max) {
            throw new StringMaxException(max);
        }
        if (min != null && value.length() < min) {
            throw new StringMinException(min);
        }
    }
}
