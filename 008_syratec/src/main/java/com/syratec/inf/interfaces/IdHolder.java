package com.syratec.inf.interfaces;

/**
 * A source of ids of one kind (one name in an id table).
 */
public interface IdHolder {

    /**
     * Takes one id; getNextId(int) takes a block of them in one call.
     */
    long getNextId();

    /**
     * Reserves the given number of ids and returns the first.
     */
    long getNextId(int reservedCount);

    /**
     * Makes the next ids at least the given value.
     */
    void setMinId(long minIdValue);
}
