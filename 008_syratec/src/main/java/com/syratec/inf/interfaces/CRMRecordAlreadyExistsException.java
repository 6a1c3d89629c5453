package com.syratec.inf.interfaces;

/**
 * A contact with the same field values already exists; gives its id.
 */
public class CRMRecordAlreadyExistsException extends InfException {

    private static final long serialVersionUID = 1L;

    private final Long crmId;

    public CRMRecordAlreadyExistsException(String msg, Long crmId) {
        super(msg);
        // A Long, so it may be null; check it before use.
        this.crmId = crmId;
    }

    public Long getCrmId() {
        return crmId;
    }
}
