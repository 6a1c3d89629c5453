/*
 * FlagInfo with a Long id. The int constructor widens the bit number to long before it is boxed.
 */
package com.syratec.logging.flags;

public class LongFlagInfo extends FlagInfo<Long> {

    public LongFlagInfo(Long flagId, String flagName) {
        super(flagId, flagName);
    }

    public LongFlagInfo(int flagId, String flagName) {
        super((long)flagId, flagName);
    }

}
