/*
 * Transforms one row and hands the results to the given sink.
 */
package com.syratec.cc.geo.processing;

import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.sink.Sink;

public interface RowTransformer {
    void transform(Row row, Sink<Row> resultConsumer);
}
