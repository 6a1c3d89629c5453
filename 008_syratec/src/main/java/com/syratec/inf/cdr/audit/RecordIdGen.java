package com.syratec.inf.cdr.audit;

/**
 * Source of id values for records.
 */
interface RecordIdGen {
    /**
     * Each call returns the id for the next record.
     */
    long getNextId();
}
