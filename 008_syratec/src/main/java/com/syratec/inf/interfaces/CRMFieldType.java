package com.syratec.inf.interfaces;

/**
 * Kind of a contact field: one every contact table has, one added by the customer, or one whose
 * content the system fills (a mapped field).
 */
public enum CRMFieldType {
    /**
     * No explicit ids; code that relies on the ordinal or the name breaks if constants are
     * reordered or renamed.
     */
    SYSTEM,
    CUSTOM,
    MAPPED
}
