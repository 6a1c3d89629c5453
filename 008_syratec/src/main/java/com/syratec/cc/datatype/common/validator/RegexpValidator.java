package com.syratec.cc.datatype.common.validator;

import com.syratec.cc.datatype.common.validator.exceptions.RegexpException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.helper.Validator;

import java.util.regex.Pattern;

/**
 * The whole text must match the regular expression of the field. No text, or empty text, passes
 * (the required check is separate).
 */
public class RegexpValidator implements Validator<String, ValidateException> {

    private final String regexp;
    private final Pattern pattern;

    public RegexpValidator(String regexp) {
        this.regexp = regexp;
        // Compiled once, so a bad expression fails here with PatternSyntaxException rather than on
        // each value.
        this.pattern = Pattern.compile(regexp);
    }

    @Override
    public void validate(String value) throws ValidateException {
        if (value == null || value.isEmpty()) {
            return;
        }
        // matches() needs the whole text to match, so the expression needs no anchors.
        if (!pattern.matcher(value).matches()) {
            throw new RegexpException(regexp);
        }
    }
}
