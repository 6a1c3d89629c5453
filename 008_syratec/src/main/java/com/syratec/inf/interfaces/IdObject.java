package com.syratec.inf.interfaces;

/**
 * An object identified by a key.
 *
 * @param <T> type of the key
 */
public interface IdObject<T> {

    /**
     * The key type is fixed by T, e.g. Long for the values of this package.
     */
    T getId();
}
