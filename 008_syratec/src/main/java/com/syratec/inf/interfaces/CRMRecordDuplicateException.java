package com.syratec.inf.interfaces;

/**
 * The contact being added is a duplicate of an existing one; gives the existing contact.
 */
public class CRMRecordDuplicateException extends Exception {

    private static final long serialVersionUID = 1L;

    private final CRMRecordValue crmRecord;

    public CRMRecordDuplicateException(CRMRecordValue crmRecord) {
        // A null record is accepted; the message then ends in "null".
        super("CRM record already exists: " + (crmRecord == null ? null : crmRecord.getRecordID()));
        this.crmRecord = crmRecord;
    }

    public CRMRecordValue getCrmRecord() {
        return crmRecord;
    }
}
