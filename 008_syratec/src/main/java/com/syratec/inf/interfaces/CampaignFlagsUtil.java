package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.PDCampaignValue;

/**
 * A campaign's flag bits: bits 0 to 63 are held in its flags word, bits 64 to 127 in its second
 * flags word.
 */
public final class CampaignFlagsUtil {

    private static final int WORD_SIZE = 64;

    private CampaignFlagsUtil() {
    }

    public static boolean isSet(long flags, long flags2, int bit) {
        // Example: bit 70 tests mask 1L << 6 in the second word. Java uses only the low six bits
        // of a long shift count, so bit must stay within 0 to 127.
        return bit < WORD_SIZE ? (flags & (1L << bit)) != 0 : (flags2 & (1L << (bit - WORD_SIZE))) != 0;
    }

    public static boolean isSet(PDCampaignValue campaign, int bit) {
        return isSet(campaign.getFlags(), campaign.getFlags2(), bit);
    }

    public static void set(PDCampaignValue campaign, int bit) {
        set(campaign, bit, true);
    }

    /**
     * Sets or clears the bit.
     */
    public static void set(PDCampaignValue campaign, int bit, boolean value) {
        if (bit < WORD_SIZE) {
            long mask = 1L << bit;
            // Only the one bit changes; the other 63 bits of the word keep their values.
            campaign.setFlags(value ? campaign.getFlags() | mask : campaign.getFlags() & ~mask);
        } else {
            long mask = 1L << (bit - WORD_SIZE);
            campaign.setFlags2(value ? campaign.getFlags2() | mask : campaign.getFlags2() & ~mask);
        }
    }
}
