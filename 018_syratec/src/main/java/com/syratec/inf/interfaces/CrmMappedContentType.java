package com.syratec.inf.interfaces;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Enumerator used to build the campaign's extended CRM fields.
 */

public enum CrmMappedContentType {
    NONE(ValueDomains.UNBOUND, CRMFieldDataType.STRING),
    LAST_AGENT(ValueDomains.UNBOUND_STRING, CRMFieldDataType.STRING),
    LAST_DISPOSITION(ValueDomains.UNBOUND_STRING, CRMFieldDataType.STRING),
    LAST_SYSTEM_DISPOSITION(ValueDomains.UNBOUND_STRING, CRMFieldDataType.STRING),
    LAST_AGENT_DISPOSITION(ValueDomains.UNBOUND_STRING, CRMFieldDataType.STRING),
    LAST_DISPOSITION_DATE_TIME(ValueDomains.UNBOUND_LONG, CRMFieldDataType.DATE_TIME),
    LAST_SYSTEM_DISPOSITION_DATE_TIME(ValueDomains.UNBOUND_LONG, CRMFieldDataType.DATE_TIME),
    LAST_AGENT_DISPOSITION_DATE_TIME(ValueDomains.UNBOUND_LONG, CRMFieldDataType.DATE_TIME),
    LAST_ATTEMPTED_NUMBER(ValueDomains.UNBOUND_STRING, CRMFieldDataType.PHONE),
    LAST_ATTEMPTED_NUMBER_N1_N2_N3(ValueDomains.UNBOUND_STRING, CRMFieldDataType.STRING),
    LAST_CAMPAIGN(ValueDomains.UNBOUND_STRING, CRMFieldDataType.STRING),
    ATTEMPTS_FOR_LAST_CAMPAIGN(ValueDomains.Range.create(0L, 32767L), CRMFieldDataType.STRING, CRMFieldDataType.NUMBER),
    LAST_LIST(ValueDomains.UNBOUND_STRING, CRMFieldDataType.STRING),
    CREATED_DATE_TIME(ValueDomains.UNBOUND_LONG, CRMFieldDataType.DATE_TIME),
    LAST_MODIFIED_DATE_TIME(ValueDomains.UNBOUND_LONG, CRMFieldDataType.DATE_TIME);

    /**
     * Bit flag representing no mapping across the Crm content types.
     */
    public static final long DEFAULT_BIT_MASK = 60L;

    /**
     * Defines the map of bit flags available for content types to apply to the bit mask of the CrmField.
     */
    private static final long[] AVAILABLE_BIT_MASKS = new long[16];

    static {
        // Shifting by 2 leaves bits 0 and 1 of the CrmField mask free. For example, ordinal 3
        // gives 3 << 2 = 12.
        for (long i = 0; i < AVAILABLE_BIT_MASKS.length; i++) {
            AVAILABLE_BIT_MASKS[(int) i] = i << 2;
        }
    }

    /**
     * Returns true if the mapped content type is in fact "none"
     *
     * @param mappedContentType the mapped content type to check
     * @return true if the mapped content type is in fact "none"
     */
    public static boolean isNone(CrmMappedContentType mappedContentType) {
        // A null type is treated the same as NONE.
        return mappedContentType == null || NONE.equals(mappedContentType);
    }

    private final Set<CRMFieldDataType> allowedDataTypes;
    private final ValueDomain<?> valueDomain;

    /**
     * Creates a new instance.
     *
     * @param valueDomain  the optional value domain to bind this content type to, or null
     *                     for no constraint checking in these domains, allowing full range of data type values
     * @param dataTypes the allowed data types to assign this content type
     */
    CrmMappedContentType(ValueDomain<?> valueDomain, CRMFieldDataType... dataTypes) {
        this.valueDomain = valueDomain;
        // LinkedHashSet keeps the declaration order, so the first type given here is the one
        // findFirst returns.
        this.allowedDataTypes = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(dataTypes)));
    }

    /**
     * @deprecated Use {@link #getDefaultDataType} to request the default set data type. I.e. the first
     * allowed data type.
     *
     * @return the data type of this content type
     */
    @Deprecated
    public CRMFieldDataType getDataType() {
        return allowedDataTypes.stream().findFirst().orElse(null);
    }

    /**
     * Returns the default data type to use for this content mapping type. This is generally the first allowed data type.
     * @return the default data type
     */
    public CRMFieldDataType getDefaultDataType() {
        // This constant lists STRING first, yet its default is NUMBER. Without this check it would
        // default to STRING.
        if (this == ATTEMPTS_FOR_LAST_CAMPAIGN) {
            return CRMFieldDataType.NUMBER;
        }
        return allowedDataTypes.stream().findFirst().orElse(null);
    }

    /**
     * Returns the allowed data types of this content type. The first allowed data type is the set's default
     * data type.
     * @return the allowed data types for this content type
     */
    public Set<CRMFieldDataType> getAllowedDataTypes() {
        return allowedDataTypes;
    }

    /**
     * Returns the optional value domain constraint defined for this content type.
     *
     * @return the value domain defined for this content type, or null if unbound
     */
    public ValueDomain getValueDomain() {
        return valueDomain;
    }

    /**
     * Returns the pre-computed bit mask for the CrmField to use when persisting where all "content types" bits are set to
     * <code>0</code> presenting a <code>LongMask</code> of the true content type for this instance.
     *
     * @return the mask for this content type
     *
     * @see #getMappedContentType(long)
     */
    public long getBitMask() {
        // NONE has ordinal 0, so its mask is 0.
        return AVAILABLE_BIT_MASKS[ordinal()];
    }

    /**
     * Given a bitmask, extract the mapped content type by matching each type's bitmask, or null
     * if no mapping (or isn't currently mapped).
     *
     * @param bitMask the bit mask to extract the mapped content type
     * @return the extracted mapped content type, or null
     * @see #getBitMask()
     */
    public static CrmMappedContentType getMappedContentType(long bitMask) {
        // Only the type bits are compared. For example, 77 & 60 = 12, which decodes to ordinal 3,
        // LAST_SYSTEM_DISPOSITION. A mask with no type bits decodes to NONE, not null.
        final long typeMask = (bitMask & DEFAULT_BIT_MASK);
        CrmMappedContentType result = null;
        for (var mappedContentType : values()) {
            if (mappedContentType.getBitMask() == typeMask) {
                result = mappedContentType;
                break;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() +
                "{contentType=" + name() +
                ", dataTypes=" + allowedDataTypes +
                ", valueDomain=" + valueDomain + '}';
    }
}
