package com.syratec.inf.interfaces;

import com.syratec.util.Getter;

/**
 * Gets the key of an identified object.
 *
 * @param <T> type of the key
 */
public class IdGetter<T> implements Getter<IdObject<T>, T> {

    public static <T> IdGetter<T> create() {
        return new IdGetter<T>();
    }

    @Override
    public T get(IdObject<T> obj) {
        // A null object throws NullPointerException.
        return obj.getId();
    }
}
