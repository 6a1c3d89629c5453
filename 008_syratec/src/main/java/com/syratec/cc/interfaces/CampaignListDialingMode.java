package com.syratec.cc.interfaces;

/**
 * In which order an outbound campaign dials the records of its lists: bits 60 and 61 of the
 * campaign flags.
 */
public enum CampaignListDialingMode {
    /** Each record is dialed on all its numbers before the next one. */
    LIST_PENESTRATION(0L),
    /** The first numbers of all records are dialed before the second ones. */
    VERTICAL_DIALING(1L << 60),
    /** The records are dialed by the extended strategies of the campaign. */
    EXTENDED_STRATEGY(1L << 61);

    public static final long MASK = (1L << 60) | (1L << 61);

    private final long bitMask;

    CampaignListDialingMode(long bitMask) {
        this.bitMask = bitMask;
    }

    /**
     * The mode held in the flags; flags that hold no known mode dial by list penetration.
     */
    public static CampaignListDialingMode getListDialingMode(long flags) {
        // Both bits 60 and 61 set (3458764513820540928) match no mode and give LIST_PENESTRATION.
        long bits = flags & MASK;
        for (CampaignListDialingMode mode : values()) {
            if (mode.bitMask == bits) {
                return mode;
            }
        }
        return LIST_PENESTRATION;
    }

    /**
     * The flags with the mode replaced by the given one.
     */
    public static long setFlags(long flags, CampaignListDialingMode mode) {
        // Both bits are cleared first, so going from VERTICAL_DIALING to EXTENDED_STRATEGY drops
        // bit 60. All other bits are kept.
        return (flags & ~MASK) | mode.bitMask;
    }
}
