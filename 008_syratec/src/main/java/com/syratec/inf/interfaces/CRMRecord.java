package com.syratec.inf.interfaces;

/**
 * Read access to a contact (CRM record).
 */
public interface CRMRecord {

    /**
     * Null when no id was set, as on a new CRMRecordValue.
     */
    Long getRecordID();

    /**
     * The value of the field; null when the record has none.
     */
    String getField(String name);

    /**
     * Sets the value of the field; read-only records refuse it.
     */
    void setField(String name, String value);

    /**
     * The value of the index-th phone number field (0 for number1).
     */
    String getNumber(int index);

    long getCreationTime();

    /**
     * A difference from the stored time is what CRMRecordObsoleteException reports.
     */
    long getModificationTime();
}
