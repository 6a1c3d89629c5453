package com.syratec.cc.dataimport;

/**
 * The record has no phone number while records without numbers are not allowed.
 */
public class MissedPhoneNumberException extends CRMRecordValidateException {

    private static final long serialVersionUID = 1L;

    /**
     * Unlike NoValidPhoneNumberException, the record had no number to begin with.
     */
    public MissedPhoneNumberException(int lineNumber) {
        super(lineNumber, "Record has no phone number");
    }
}
