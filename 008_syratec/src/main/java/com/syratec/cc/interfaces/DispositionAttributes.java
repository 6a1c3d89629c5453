package com.syratec.cc.interfaces;

/**
 * Encodings kept in the flags of a disposition: its type (bits 19, 20 and 23, mask 0x980000) and,
 * for DNC dispositions, what is put on the DNC list (bits 30 and 31, mask 0xC0000000).
 */
public interface DispositionAttributes {

    /**
     * What a disposition does with the dialed number or the record. A final disposition has no
     * type bit set.
     */
    enum DispositionType {
        /** The number is dialed again, after the timer when the timer is on. */
        REDIAL(0x80000L),
        /** The record is finished for the campaign. */
        FINAL(0L),
        /** The number is not dialed again in the campaign, or only after the timer. */
        DND(0x100000L),
        /** The number is put on the do-not-call list. */
        DNC(0x800000L);

        /** Bits of the disposition flags that hold the type. */
        public static final long MASK = 0x980000L;

        private final long bitMask;

        DispositionType(long bitMask) {
            this.bitMask = bitMask;
        }

        /**
         * The bits of the type in the disposition flags.
         */
        public long getBitMask() {
            return bitMask;
        }

        /**
         * The type held in the disposition flags; null when the type bits hold no known type.
         */
        public static DispositionType getDispositionType(long flags) {
            // Bits outside the mask are ignored. Combinations such as REDIAL plus DND match no
            // type and give null.
            long bits = flags & MASK;
            for (DispositionType type : values()) {
                if (type.bitMask == bits) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * What a DNC disposition puts on the do-not-call list and whether it finishes the record.
     */
    enum DNCParameters {
        /**
         * The zero value, so a DNC disposition with neither bit set puts only the active number on
         * the list.
         */
        PUT_ACTIVE_NUMBER_TO_DNC(0L),
        PUT_ACTIVE_NUMBER_TO_DNC_AND_FINALIZE_RECORD(0x40000000L),
        /**
         * The L suffix matters: as an int, 0x80000000 is negative and would sign-extend when
         * widened to long.
         */
        PUT_ALL_NUMBERS_TO_DNC_AND_FINALIZE_RECORD(0x80000000L);

        /** Bits of the disposition flags that hold the DNC parameters. */
        public static final long MASK = 0xC0000000L;

        private final long bitMask;

        DNCParameters(long bitMask) {
            this.bitMask = bitMask;
        }

        public long getBitMask() {
            return bitMask;
        }

        /**
         * The parameters held in the disposition flags; null when the bits hold no known value.
         */
        public static DNCParameters getDNCParameters(long flags) {
            // Both bits set (0xC0000000) match no constant and give null, so callers must handle
            // null.
            long bits = flags & MASK;
            for (DNCParameters parameters : values()) {
                if (parameters.bitMask == bits) {
                    return parameters;
                }
            }
            return null;
        }
    }
}
