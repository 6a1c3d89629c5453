package com.syratec.cc.datatype.common.validator;

import com.syratec.cc.datatype.common.validator.exceptions.PhoneFormatException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.helper.Validator;

/**
 * A phone number must be one that can be dialed under the number format of the domain (see
 * {@link PhoneUtils.Dnis#isValid(String, PhoneUtils.NumberFormat)}). No number passes (the
 * required check is separate).
 */
public class PhoneValidator implements Validator<String, ValidateException> {

    private final PhoneUtils.NumberFormat nf;

    public PhoneValidator(PhoneUtils.NumberFormat nf) {
        // A null format falls back to the default, so nf is never null and the exception always
        // carries a format.
        this.nf = nf != null ? nf : PhoneUtils.DEFAULT_FORMAT;
    }

    @Override
    public void validate(String value) throws ValidateException {
        // Only null or empty text skips the check; blanks go to the format check.
        if (value == null || value.isEmpty()) {
            return;
        }
        if (!PhoneUtils.Dnis.isValid(value, nf)) {
            throw new PhoneFormatException(value, nf);
        }
    }
}
