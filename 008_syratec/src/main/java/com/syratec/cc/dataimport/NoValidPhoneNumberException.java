package com.syratec.cc.dataimport;

/**
 * After the values that did not fit their fields were left empty, the record has no phone number
 * left.
 */
public class NoValidPhoneNumberException extends CRMRecordValidateException {

    private static final long serialVersionUID = 1L;

    /**
     * The number was there, but it did not fit its field and was left empty.
     */
    public NoValidPhoneNumberException(int lineNumber) {
        super(lineNumber, "Record has no valid phone number");
    }
}
