/*
 * Helpers for composing sinks. One decorator rewrites each item before forwarding it, one loop
 * pushes an iterable into a sink, and one sink defers creating its real target until the first row
 * reveals the columns.
 */
package com.syratec.cc.geo.sink;

import com.syratec.cc.geo.data.Row;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import java.util.Collection;

public class SinkUtils {

    public static <T> Sink<T> transformSink(final Sink<T> sink, final Function<T, T> transformer) {
        return new Sink<T>() {

            @Override
            public void consume(T t) {
                t = transformer.apply(t);
                sink.consume(t);
            }

            @Override
            public void close() throws Exception {
                sink.close();
            }
        };
    }

    /**
     * Feeds every element in iteration order and leaves closing the sink to the caller.
     */
    public static <T> void writeToSink(Sink<T> sink, Iterable<T> fromSource) {
        for (T row : fromSource) {
            sink.consume(row);
        }
    }

    public static Sink<Row> autoDetectColumns(
            final Function<Collection<String>, Sink<Row>> subscriberFactory) {
        return new Sink<Row>() {

            private Sink<Row> delegate;

            @Override
            public void close() throws Exception {
                if (delegate != null) {
                    delegate.close();
                }
            }

            @Override
            public void consume(Row row) {
                // Only the first row's columns choose the delegate, and later rows go to it
                // unchanged. close does nothing if no row ever arrived, and a null from the
                // factory fails with NullPointerException.
                if (delegate == null) {
                    final Sink<Row> subscriber = subscriberFactory.apply(row.columns());
                    delegate = Preconditions.checkNotNull(subscriber);
                }
                delegate.consume(row);
            }
        };
    }

}
