package com.syratec.cc.interfaces;

/**
 * Kinds of restriction a contact field (or CAV, worksheet question) can carry. The internal code is
 * what the database stores.
 *
 * IMPORTANT! Changing the codes corrupts stored restrictions.
 */
public enum CRMFieldRestrictionType {
    /**
     * Codes are stated, not taken from declaration order, so reordering constants is harmless; a
     * new type needs a new, unused code.
     */
    REQUIRED(0),
    MIN(1),
    MAX(2),
    REGEXP(3),
    SET(4),
    MULTISET(5),
    PRECISION(6),
    SCALE(7),
    DATE_FORMAT(8),
    TIME_FORMAT(9),
    TIME_PERIOD_FORMAT(10),
    CURRENCY_TYPE(11),
    DEFAULT_VALUE(12);

    private final int restrictionTypeInternal;

    CRMFieldRestrictionType(int restrictionTypeInternal) {
        this.restrictionTypeInternal = restrictionTypeInternal;
    }

    public int getRestrictionTypeInternal() {
        return restrictionTypeInternal;
    }

    /**
     * An unknown code fails loudly rather than mapping to some restriction.
     */
    public static CRMFieldRestrictionType getCRMFieldRestrictionType(int restrictionTypeInternal) {
        // Codes are unique, so the first match is the only one.
        for (CRMFieldRestrictionType type : values()) {
            if (type.restrictionTypeInternal == restrictionTypeInternal) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown CRM field restriction type: " + restrictionTypeInternal);
    }
}
