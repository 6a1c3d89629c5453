package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;

/**
 * The text of a typed component is not a valid value of its field; the message is the
 * translated warning for the user.
 */
public class TypeException extends Exception {

    private static final long serialVersionUID = 1L;

    public TypeException(ValidateException cause) {
        super(cause);
    }

    public ValidateException getValidateException() {
        // The cast holds because the only constructor takes a ValidateException as the cause.
        return (ValidateException) getCause();
    }

    @Override
    public String getMessage() {
        // The translation is worked out again on every call; it is not stored.
        return TypeExceptionTranslator.translate(getValidateException());
    }
}
