package com.syratec.cc.datatype.common.validator;

import com.syratec.cc.datatype.common.validator.exceptions.EmailFormatException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.helper.Validator;

import java.util.regex.Pattern;

/**
 * An e-mail address: a local part, "@" and a domain of dot separated labels ending with a label
 * of letters. An empty value passes (the required check is separate).
 */
public enum EmailValidator implements Validator<String, ValidateException> {
    INSTANCE;

    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
                    + "@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}");

    @Override
    public void validate(String value) throws ValidateException {
        if (value == null || value.isEmpty()) {
            return;
        }
        // Surrounding blanks are ignored by the match; the exception gets the value as given.
        if (!EMAIL.matcher(value.trim()).matches()) {
            throw new EmailFormatException(value);
        }
    }
}
