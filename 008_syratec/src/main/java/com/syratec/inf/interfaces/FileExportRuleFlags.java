/*
 * Static helpers for a long flag word. The delivery mode is a three-bit field in bits 3 to 5, and
 * the helpers read and write it without touching the other bits.
 */
package com.syratec.inf.interfaces;

public class FileExportRuleFlags {

    public static final int ENABLED_FLAG = 1;
    public static final int STITCHED_FLAG = 2;

    public static final int DELIVERY_MODE_BIT_0 = 3;
    public static final int DELIVERY_MODE_BIT_1 = 4;
    public static final int DELIVERY_MODE_BIT_2 = 5;

    public static final long DELIVERY_MODE_VALUE_MASK = 0x38; // binary 000 111 000; 8 values total

    public static enum NonStitchedModes {
        DELIVERY_MODE_INDIVIDUAL_RECS_ENTIRE_CALL(0),
        DELIVERY_MODE_INDIVIDUAL_RECS_MATCH_FILTER(1);

        private int value;

        NonStitchedModes(int _value) {
            this.value = _value;
        }

        int getValue() {
            return this.value;
        }
    }

    public static enum StitchedModes {
        DELIVERY_MODE_INDIVIDUAL_ONE_REC_MATCH_FILTER(0),
        DELIVERY_MODE_INDIVIDUAL_ONE_REC_PER_CALL(1),
        DELIVERY_MODE_INDIVIDUAL_ONE_REC_PER_AGENT(2);

        private int value;

        StitchedModes(int _value) {
            this.value = _value;
        }

        int getValue() {
            return this.value;
        }
    }

    private FileExportRuleFlags() {}

    /**
     * This masks bits 3 to 5 and shifts them down, so the result is always 0 to 7. For flags 0x2A,
     * 0x2A & 0x38 is 0x28, and 0x28 >> 3 is 5.
     */
    public static int getDeliveryMode(long flags) {
        return (int) ((flags & DELIVERY_MODE_VALUE_MASK) >> DELIVERY_MODE_BIT_0);
    }

    /**
     * This clears the old mode and then ORs in the new one, clipped to the mask.
     * setDeliveryMode(0x07, 2) gives 0x07 | 0x10 = 0x17, while a mode of 9 keeps only its low
     * three bits and is stored as 1.
     */
    public static long setDeliveryMode(long flags, int deliveryMode) {
        return (flags & ~DELIVERY_MODE_VALUE_MASK) | ((deliveryMode << DELIVERY_MODE_BIT_0) & DELIVERY_MODE_VALUE_MASK);
    }
}
