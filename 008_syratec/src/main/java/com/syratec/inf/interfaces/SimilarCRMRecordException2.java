package com.syratec.inf.interfaces;

/**
 * Storing the contact would make it equal to other contacts; gives the contact and the similar
 * ones found.
 */
public class SimilarCRMRecordException2 extends InfException {

    private static final long serialVersionUID = 1L;

    private final CRMRecordValue record;
    private final CRMLookupResult similarRecords;

    public SimilarCRMRecordException2(CRMRecordValue record, CRMLookupResult similarRecords) {
        // A null record is allowed; the message then ends in "null" instead of failing.
        super("Similar CRM records exist for record " + (record == null ? null : record.getRecordID()));
        this.record = record;
        this.similarRecords = similarRecords;
    }

    public CRMRecordValue getRecord() {
        return record;
    }

    public CRMLookupResult getSimilarRecords() {
        return similarRecords;
    }
}
