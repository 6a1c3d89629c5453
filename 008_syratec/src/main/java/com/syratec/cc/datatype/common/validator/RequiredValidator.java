/*
 * Rejects a value that is null, text that trims to nothing, or an empty collection by throwing
 * EmptyValueException; any other value passes, including an empty map or an empty array, since
 * neither is a Collection.
 */
package com.syratec.cc.datatype.common.validator;

import com.syratec.cc.datatype.common.validator.exceptions.EmptyValueException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.helper.Validator;

import java.util.Collection;

/**
 * A required field must have a value: not null, not blank text, not an empty collection.
 */
public final class RequiredValidator<T> implements Validator<T, ValidateException> {

    /**
     * One stateless instance serves every type argument; the unchecked cast in getInstance works
     * because validate stores nothing and only tests runtime classes.
     */
    private static final RequiredValidator<?> INSTANCE = new RequiredValidator<>();

    private RequiredValidator() {
    }

    @SuppressWarnings("unchecked")
    public static <T> RequiredValidator<T> getInstance() {
        return (RequiredValidator<T>) INSTANCE;
    }

    @Override
    public void validate(T value) throws ValidateException {
        // trim() strips characters up to U+0020, so "  " fails, while a non-breaking space lies
        // above that and passes.
        if (value == null
                || (value instanceof String && ((String) value).trim().isEmpty())
                || (value instanceof Collection && ((Collection<?>) value).isEmpty())) {
            throw new EmptyValueException();
        }
    }
}
