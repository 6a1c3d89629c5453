package com.syratec.cc.geo.sink;

import com.syratec.cc.geo.data.Column;
import com.syratec.cc.geo.data.Row;
import com.google.common.base.Supplier;

import java.util.Map;

/**
 * Use this factory to read or write lookup table.
 */
public interface RowSinkFactory {

    /**
     * Returns a sink that writes rows for the given lookup name; callers must close it.
     */
    Sink<Row> newSink(String lookupName);

    /**
     * Read a table lazily.
     *
     * @param tableId table identifier
     * @param keyColumn first column
     * @param valueColumn second column
     * @return supplier to do actual read when {@code get()} called.
     */
    Supplier<Map<String, String>> lazyRead(String tableId, Column keyColumn,
            Column valueColumn);
}
