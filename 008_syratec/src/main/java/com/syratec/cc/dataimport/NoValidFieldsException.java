package com.syratec.cc.dataimport;

/**
 * After the values that did not fit their fields were left empty, the record has no value left;
 * the cause is the first of those values.
 */
public class NoValidFieldsException extends CRMRecordValidateException {

    private static final long serialVersionUID = 1L;

    public NoValidFieldsException(int lineNumber, CRMRecordValidateException cause) {
        // The first rejected value's message is added, so the report names a value the record
        // lost.
        super(lineNumber, "Record has no valid fields" + (cause != null ? ": " + cause.getMessage() : ""), cause);
    }
}
