package com.syratec.telecom;

import java.util.Set;

/**
 * Media channel capabilities travel packed into an int: capability n is bit n.
 */
public final class ChannelCapabilities {

    private ChannelCapabilities() {
    }

    /** The bits of the capabilities; 0 for none (or null). */
    public static int packCaps(Set<Integer> caps) {
        int packed = 0;
        if (caps != null) {
            for (Integer cap : caps) {
                // Only 0 to 31 fit in an int; Java masks a shift count to five bits, so 1 << 32
                // would land on bit 0.
                if (cap == null || cap < 0 || cap >= Integer.SIZE) {
                    throw new IllegalArgumentException("Wrong channel capability: " + cap);
                }
                // E.g. {0, 3} packs to 1 | 8 = 9.
                packed |= 1 << cap;
            }
        }
        return packed;
    }
}
