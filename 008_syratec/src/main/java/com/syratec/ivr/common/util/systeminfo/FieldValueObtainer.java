package com.syratec.ivr.common.util.systeminfo;

/**
 * Reads a field of a record that the record itself does not carry (it is fetched on demand).
 *
 * @param <K> the key of the record
 * @param <F> the field
 * @param <V> the value
 */
public interface FieldValueObtainer<K, F, V> {

    /**
     * May throw any exception; the caller decides how to report it.
     */
    V obtain(K key, F field) throws Exception;
}
