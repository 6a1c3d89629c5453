package com.syratec.inf.interfaces;

/**
 * An object carrying a word of flag bits.
 */
public interface FlaggedObject {

    long getFlags();

    /**
     * Replaces the whole word; to change one bit, pass it through FlagsUtil.set or unset first.
     */
    void setFlags(long flags);
}
