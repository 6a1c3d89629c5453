package com.syratec.cc.dataimport;

/**
 * The record, or one of its values, is longer than the database can store.
 */
public class CRMDataLengthException extends CRMRecordValidateException {

    private static final long serialVersionUID = 1L;

    private final long length;
    private final long maxLength;

    public CRMDataLengthException(int lineNumber, long length, long maxLength) {
        // The message carries both numbers, e.g. "Data is too long: 300 characters, at most 255
        // allowed".
        super(lineNumber, "Data is too long: " + length + " characters, at most " + maxLength + " allowed");
        this.length = length;
        this.maxLength = maxLength;
    }

    public long getLength() {
        return length;
    }

    public long getMaxLength() {
        return maxLength;
    }
}
