package com.syratec.cc.dataimport;

/**
 * A record of the imported file is rejected; the line number is that of the record in the file.
 */
public class CRMRecordValidateException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Set by whoever throws. This class neither checks nor shifts the number.
     */
    private final int lineNumber;

    public CRMRecordValidateException(int lineNumber, String message) {
        super(message);
        this.lineNumber = lineNumber;
    }

    public CRMRecordValidateException(int lineNumber, String message, Throwable cause) {
        super(message, cause);
        this.lineNumber = lineNumber;
    }

    public int getLineNumber() {
        return lineNumber;
    }
}
