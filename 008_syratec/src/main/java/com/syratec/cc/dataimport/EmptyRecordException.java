/*
 * Rejects a record that has no values, keeping only its line number and a fixed message.
 */
package com.syratec.cc.dataimport;

/**
 * The record has no values.
 */
public class EmptyRecordException extends CRMRecordValidateException {

    private static final long serialVersionUID = 1L;

    public EmptyRecordException(int lineNumber) {
        super(lineNumber, "Record is empty");
    }
}
