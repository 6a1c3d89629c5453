package com.syratec.cc.geo.dataset;

/**
 * Simply transforms one value into another.
 */
public interface Transformer<T, R> {
    /**
     * Implementations decide how null input is handled.
     */
    R transform(T input);
}
