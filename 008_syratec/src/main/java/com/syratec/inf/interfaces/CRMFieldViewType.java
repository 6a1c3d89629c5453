package com.syratec.inf.interfaces;

/**
 * Where a contact field is shown: in the short (summary) view, only in the long (full) view, or
 * nowhere. Kept in the field's flags, in the field view bits (CRMAttributes.FIELD_VIEW_1_FLAG and
 * FIELD_VIEW_2_FLAG); with neither bit set the field is in the short view.
 */
public enum CRMFieldViewType {
    /**
     * SHORT has no bits, so it matches flags with both view bits clear.
     */
    SHORT(0L),
    LONG(1L << CRMAttributes.FIELD_VIEW_1_FLAG),
    INVISIBLE(1L << CRMAttributes.FIELD_VIEW_2_FLAG);

    /** The field view bits of the flags. */
    public static final long BIT_MASK = (1L << CRMAttributes.FIELD_VIEW_1_FLAG) | (1L << CRMAttributes.FIELD_VIEW_2_FLAG);

    private final long bitMask;

    private CRMFieldViewType(long bitMask) {
        this.bitMask = bitMask;
    }

    public long getBitMask() {
        return bitMask;
    }

    /**
     * The view type held in the flags; SHORT when the bits hold no known value.
     */
    public static CRMFieldViewType getCRMFieldViewType(long flags) {
        // Other flag bits are masked off first; with both view bits set no constant matches, and
        // the result is SHORT.
        long bits = flags & BIT_MASK;
        for (CRMFieldViewType type : values()) {
            if (type.bitMask == bits) {
                return type;
            }
        }
        return SHORT;
    }
}
