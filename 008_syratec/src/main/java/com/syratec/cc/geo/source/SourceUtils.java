/*
 * Adapts iterables into sources. One helper wraps an existing source and maps each element lazily;
 * another presents a plain iterable with a fixed list of column names.
 */
package com.syratec.cc.geo.source;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class SourceUtils {

    private SourceUtils() {
    }

    public static <T> Source<T> transformSource(final Source<T> source,
            final Function<T, T> transformer) {

        return new Source<T>() {

            @Override
            public Collection<String> columns() {
                return source.columns();
            }

            @Override
            public void close() throws Exception {
                source.close();
            }

            @Override
            public Iterator<T> iterator() {
                // The transformer runs as elements are pulled, on every iteration. columns() still
                // reports the wrapped source's columns even if the transformer changes the rows.
                return FluentIterable.from(source).transform(transformer).iterator();
            }
        };
    }
    
   public static <T> Source<T> from(final Iterable<T> iterable, String... columns) {

       final Collection<String> columnList = Collections.unmodifiableCollection(
               Arrays.asList(columns));
       // close does nothing, and each iterator() call returns a fresh iterator from the iterable.
       // Such a source can therefore be iterated more than once if the iterable allows it.
       return new Source<T>() {

           @Override
           public Iterator<T> iterator() {
               return iterable.iterator();
           }

           @Override
           public void close() throws Exception {
           }

           @Override
           public Collection<String> columns() {
               return columnList;
           }
       };
   }

    public static <T> Source<T> nullObject() {
        return new NullSource<T>();
    }

}
