/*
 * Rejects a record because of one field's value, keeping the record's line and the field name,
 * with the validation failure as the cause.
 */
package com.syratec.cc.dataimport;

import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;

/**
 * A value of the record does not fit the type of its field.
 */
public class DataTypeException extends CRMRecordValidateException {

    private static final long serialVersionUID = 1L;

    private final String fieldName;

    public DataTypeException(int lineNumber, String fieldName, ValidateException cause) {
        // A null cause, or one without a message, leaves the message ending at the field name.
        super(lineNumber, "Invalid value of field '" + fieldName + "'"
                + (cause != null && cause.getMessage() != null ? ": " + cause.getMessage() : ""), cause);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
