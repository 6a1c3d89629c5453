package com.syratec.cc.geo.processing;

import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.sink.Sink;
import com.syratec.cc.geo.validation.BadRowReporter;

import java.util.List;

/**
 * A {@link Sink} of {@link Row}s that has the ability to return all its gathered {@link Row}s.
 */
public interface RowCollector extends Sink<Row> {

    /**
     * Returns everything gathered so far; rows that are rejected go to the given reporter.
     */
    List<Row> getCollected(BadRowReporter badRowReporter);

}
