package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.List;

/**
 * One page of contacts found by a lookup, with the cursor of the next page.
 */
public class CRMLookupResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<CRMRecordValue> records;
    private final CRMCursor cursor;
    private final boolean hasMoreRecords;

    public CRMLookupResult(List<CRMRecordValue> records, CRMCursor cursor) {
        this(records, cursor, Boolean.FALSE);
    }

    /**
     * A null hasMoreRecords counts as false.
     */
    public CRMLookupResult(List<CRMRecordValue> records, CRMCursor cursor, Boolean hasMoreRecords) {
        this.records = records;
        this.cursor = cursor;
        this.hasMoreRecords = hasMoreRecords != null && hasMoreRecords.booleanValue();
    }

    public List<CRMRecordValue> getRecords() {
        return records;
    }

    @Override
    public String toString() {
        return "CRMLookupResult[records=" + (records == null ? 0 : records.size()) + ", hasMore=" + hasMoreRecords
            + ", cursor=" + cursor + "]";
    }
}
