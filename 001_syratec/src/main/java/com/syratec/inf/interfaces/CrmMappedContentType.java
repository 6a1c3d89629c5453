/*
 * Lists the special contents a CRM reference field can carry, ties each to the CRMFieldDataType it
 * stores, and packs the choice into bits 2 to 5 of a long flags word. getBitMask derives a
 * constant's bits from its ordinal, and getMappedContentType reverses that by masking the flags
 * and scanning values() for a match.
 */
package com.syratec.inf.interfaces;

/**
 * Possible "special" values that could be assigned to fields that store reference to CRM accounts.
 *
 * IMPORTANT!
 * Changing the values may corrupt existing configuration!
 */
public enum CrmMappedContentType {
    NONE(CRMFieldDataType.STRING),
    LAST_AGENT(CRMFieldDataType.STRING),
    LAST_DISPOSITION(CRMFieldDataType.STRING),
    LAST_SYSTEM_DISPOSITION(CRMFieldDataType.STRING),
    LAST_AGENT_DISPOSITION(CRMFieldDataType.STRING),
    LAST_DISPOSITION_DATE_TIME(CRMFieldDataType.DATE_TIME),
    LAST_SYSTEM_DISPOSITION_DATE_TIME(CRMFieldDataType.DATE_TIME),
    LAST_AGENT_DISPOSITION_DATE_TIME(CRMFieldDataType.DATE_TIME),
    LAST_ATTEMPTED_NUMBER(CRMFieldDataType.PHONE),
    LAST_ATTEMPTED_NUMBER_N1_N2_N3(CRMFieldDataType.STRING),
    LAST_CAMPAIGN(CRMFieldDataType.STRING),
    ATTEMPTS_FOR_LAST_CAMPAIGN(CRMFieldDataType.STRING),
    LAST_LIST(CRMFieldDataType.STRING),
    CREATED_DATE_TIME(CRMFieldDataType.DATE_TIME),
    LAST_MODIFIED_DATE_TIME(CRMFieldDataType.DATE_TIME)
    ;

    /**
     * A null type counts as NONE.
     */
    public static boolean isNone(final CrmMappedContentType mappedContentType) {
        return mappedContentType == null || NONE.equals(mappedContentType);
    }

    /**
     * Sixteen slots cap the enum: a constant with ordinal 16 or higher would throw
     * ArrayIndexOutOfBoundsException in getBitMask. The entries run 0, 4, 8 and so on up to 60.
     */
    private static final long[] AVAILABLE_BIT_MASKS = new long[16];
    static {
        for (long i = 0; i < AVAILABLE_BIT_MASKS.length; i++) {
            AVAILABLE_BIT_MASKS[(int)i] = i << 2; // the two lowest bits are never set
        }
    }

    // covers all bits used by AVAILABLE_BIT_MASKS
    public static final long DEFAULT_BIT_MASK = 0xFL << 2;

    private final CRMFieldDataType dataType;

    CrmMappedContentType(final CRMFieldDataType dataType) {
        this.dataType = dataType;
    }

    public CRMFieldDataType getDataType() {
        return dataType;
    }

    public long getBitMask() {
        return AVAILABLE_BIT_MASKS[ordinal()];
    }

    /**
     * Example: flags 39 masked with 60 give 36, which is ordinal 9 shifted by two, so
     * LAST_ATTEMPTED_NUMBER_N1_N2_N3 is returned. Flags with none of those bits set give NONE, and
     * a masked value of 60 matches no constant and yields null.
     */
    public static CrmMappedContentType getMappedContentType(final long flags) {
        final long typeMask = flags & DEFAULT_BIT_MASK;
        CrmMappedContentType result = null;
        for (final CrmMappedContentType mappedContentType : values()) {
            if (mappedContentType.getBitMask() == typeMask) {
                result = mappedContentType;
                break;
            }
        }
        return result;
    }

    public String toString() {
        return getClass().getSimpleName() + "{" +
                "contentType=" + name() +
                ", dataType=" + dataType +
                '}';
    }

}
