package com.syratec.cc.dataimport;

/**
 * The disposition given for the record is not one of the dispositions that may be imported.
 */
public class InvalidDispositionException extends CRMRecordValidateException {

    private static final long serialVersionUID = 1L;

    private final String disposition;

    public InvalidDispositionException(int lineNumber, String disposition) {
        // The disposition is quoted so that blank or padded values show, e.g. "Invalid
        // disposition: ' '".
        super(lineNumber, "Invalid disposition: '" + disposition + "'");
        this.disposition = disposition;
    }

    public String getDisposition() {
        return disposition;
    }
}
