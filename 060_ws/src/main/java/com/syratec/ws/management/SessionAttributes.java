package com.syratec.ws.management;

/**
 * What a client asked for its session (e.g. the application and its options).
 *
 * @param <T> the attributes type itself
 */
public interface SessionAttributes<T extends SessionAttributes<T>> {

    /** These attributes brought up to date with those of a later request. */
    T update(T newer);
}
