/*
 * An empty source: it reports no columns, iteration yields no elements, and closing releases
 * nothing.
 */
package com.syratec.cc.geo.source;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * A source without elements and columns; closing does nothing.
 */
public class NullSource<T> implements Source<T> {

    @Override
    public Collection<String> columns() {
        return Collections.emptyList();
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.<T>emptyIterator();
    }

    /**
     * Holds nothing open, so repeated closing is harmless.
     */
    @Override
    public void close() {
    }
}
