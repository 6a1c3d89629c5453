package com.syratec.inf.interfaces;

/**
 * Gives the light (key and name) form of itself.
 *
 * @param <T> type of the key
 */
public interface NamedIdObjectGetter<T> {

    /**
     * Used to list or send this object in its light form.
     */
    NamedIdObject<T> getNamedIdObject();
}
