package com.syratec.cc.geo.sink;

/**
 * Interface for push data to sink.
 *
 */
public interface Sink<T> extends AutoCloseable {

    /**
     * Pushes one item; implementations may buffer until close.
     */
    void consume(T t);

}
