package com.syratec.cc.interfaces;

import com.syratec.cc.campaign.interfaces.AsapQueryOrder;

/**
 * Settings of a dial profile that are encoded in its flags, each as a field of bits that holds
 * one of several values. Implemented by the dial profile entity so that it sees the nested types.
 */
public interface DialProfileAttributes {

    /**
     * In which order the three numbers of a record are dialed: bits 26 to 28 of the profile flags
     * hold the number of the order.
     */
    enum DialingOrder {
        /**
         * The ordinals are stored in the flags, so keep the constant order. At most 8 constants
         * fit in the three bits.
         */
        PRIMARY_ALT1_ALT2(0, 1, 2),
        PRIMARY_ALT2_ALT1(0, 2, 1),
        ALT1_PRIMARY_ALT2(1, 0, 2),
        ALT1_ALT2_PRIMARY(1, 2, 0),
        ALT2_PRIMARY_ALT1(2, 0, 1),
        ALT2_ALT1_PRIMARY(2, 1, 0);

        private static final int SHIFT = 26;
        /**
         * Three bits starting at bit 26: 7L << 26 = 0x1C000000.
         */
        private static final long MASK = 7L << SHIFT;

        /**
         * The number indices (0 primary, 1 alternate 1, 2 alternate 2) in dialing order.
         */
        private final int[] order;

        /**
         * The array is kept as given and holds the three distinct indices.
         */
        DialingOrder(int... order) {
            this.order = order;
        }

        /**
         * The index dialed after idx in this order: -1 gives the first index, the last index (or
         * an index that is not in the order) gives -1.
         */
        public int getNextNumberIndex(int idx) {
            // -1 means no number has been dialed yet.
            if (idx == -1) {
                return order[0];
            }
            for (int i = 0; i < order.length; i++) {
                if (order[i] == idx) {
                    // For example, in ALT1_PRIMARY_ALT2, 1 is followed by 0, and 2, the last
                    // index, gives -1.
                    return i + 1 < order.length ? order[i + 1] : -1;
                }
            }
            return -1;
        }

        /**
         * The order held in the flags; flags that hold no known order dial the numbers in turn.
         */
        public static DialingOrder getDialingOrder(long flags) {
            // The mask keeps the value between 0 and 7. Values 6 and 7 have no constant and fall
            // back.
            int number = (int) ((flags & MASK) >>> SHIFT);
            return number < values().length ? values()[number] : PRIMARY_ALT1_ALT2;
        }
    }

    /**
     * The order in which the ASAP queue of the web APIs is read: bits 29 and 30 of the profile
     * flags.
     */
    final class AsapQueryOrderHelper {

        private static final long LIFO = 1L << 29;
        private static final long PROFILE = 1L << 30;

        private AsapQueryOrderHelper() {
        }

        /**
         * The order held in the flags: first in first out unless a bit says otherwise.
         */
        public static AsapQueryOrder getFromFlags(long flags) {
            // PROFILE is checked first, so when both bits are set the order is PROFILE.
            if ((flags & PROFILE) != 0) {
                return AsapQueryOrder.PROFILE;
            }
            if ((flags & LIFO) != 0) {
                return AsapQueryOrder.LIFO;
            }
            return AsapQueryOrder.FIFO;
        }
    }

    /**
     * Which ANI the queue callbacks of the campaigns of the profile show: bits 31 and 32 of the
     * profile flags.
     */
    enum QcbAniOption {
        /** The ANI of the original call. */
        ORIGINAL_ANI(0L),
        /** The ANI set in the profile for queue callbacks. */
        SPECIFIED_ANI(1L << 31),
        /** The default ANI of the domain. */
        DEFAULT_DOMAIN_ANI(1L << 32);

        /**
         * The operand must be 1L, because in int arithmetic 1 << 32 wraps around to 1.
         */
        private static final long MASK = (1L << 31) | (1L << 32);

        private final long bitMask;

        QcbAniOption(long bitMask) {
            this.bitMask = bitMask;
        }

        /**
         * The option held in the flags; flags that hold no known option keep the original ANI.
         */
        public static QcbAniOption getOption(long flags) {
            long bits = flags & MASK;
            for (QcbAniOption option : values()) {
                // With both bits set, no option matches and the result falls back to ORIGINAL_ANI.
                if (option.bitMask == bits) {
                    return option;
                }
            }
            return ORIGINAL_ANI;
        }
    }
}
