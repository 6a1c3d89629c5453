package com.syratec.cc.geo.source;

import java.util.Collection;

/**
 * Implements iterator pattern for the data source. Source prefetches and parses
 * data in a predefined way.
 */
public interface Source<T> extends Iterable<T>, AutoCloseable {

    /**
     * Columns to be obtained from source
     *
     */
    Collection<String> columns();
}
