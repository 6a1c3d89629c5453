package com.syratec.inf.interfaces;

/**
 * A named object carrying a word of flag bits.
 *
 * @param <T> type of the key
 */
public interface NamedIdObjectWithFlags<T> extends NamedIdObject<T> {

    /**
     * Read-only here, unlike FlaggedObject, which also has setFlags.
     */
    long getFlags();
}
