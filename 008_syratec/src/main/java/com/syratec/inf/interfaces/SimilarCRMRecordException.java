package com.syratec.inf.interfaces;

import java.util.Collection;

/**
 * Contacts similar to the one being added already exist; gives them, so the agent can pick one.
 */
public class SimilarCRMRecordException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Collection<CRMRecordValue> records;

    public SimilarCRMRecordException(Collection<CRMRecordValue> records) {
        super("Similar CRM records exist");
        // The collection is kept as given, so later changes to it show in getRecords.
        this.records = records;
    }

    public Collection<CRMRecordValue> getRecords() {
        return records;
    }
}
