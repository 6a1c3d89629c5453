/*
 * Stateless singleton that passes each row, as the same object, straight to the sink.
 */
package com.syratec.cc.geo.processing;

import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.sink.Sink;

public enum NoOpRowTransformer implements RowTransformer {
    INSTANCE;

    @Override
    public void transform(Row row, Sink<Row> resultConsumer) {
        resultConsumer.consume(row);
    }
}
