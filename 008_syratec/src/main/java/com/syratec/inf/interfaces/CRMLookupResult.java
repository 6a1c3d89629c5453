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
    /** The lookup had too many conditions, so some were left out and it found more than asked. */
    private boolean hasExceededLookupLimit;

    /**
     * The cursor is a {@link CRMCursor}; the wider type lets a null cursor take the constructor
     * below without ambiguity (the result is the same: no cursor).
     */
    public CRMLookupResult(List<CRMRecordValue> records, Serializable cursor) {
        // A non-null cursor that is not a CRMCursor fails here with a ClassCastException.
        this(records, (CRMCursor) cursor, Boolean.FALSE);
    }

    /**
     * The record attached to a call: the cursor stands at the attached CRM record, none without one.
     */
    public CRMLookupResult(List<CRMRecordValue> records, Long attachedCrmId) {
        // For example, attachedCrmId 42 gives a cursor with id 42 and no field values;
        // hasMoreRecords is false.
        this(records, attachedCrmId == null ? null : new CRMCursorImpl(attachedCrmId, null), Boolean.FALSE);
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

    /**
     * Where the next page of the lookup starts.
     */
    public CRMCursor getCursor() {
        return cursor;
    }

    public boolean hasMoreRecords() {
        return hasMoreRecords;
    }

    public boolean hasExceededLookupLimit() {
        return hasExceededLookupLimit;
    }

    /**
     * @return this result
     */
    public CRMLookupResult setHasExceededLookupLimit(boolean hasExceededLookupLimit) {
        this.hasExceededLookupLimit = hasExceededLookupLimit;
        // Returns this, so the call can be chained onto the constructor.
        return this;
    }

    @Override
    public String toString() {
        // Shows only the count of records, not their fields; a null list shows as 0.
        return "CRMLookupResult[records=" + (records == null ? 0 : records.size()) + ", hasMore=" + hasMoreRecords
            + ", cursor=" + cursor + "]";
    }
}
