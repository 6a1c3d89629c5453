/*
 * Wraps another collector. Rows pass straight through to it while they are consumed. When results
 * are requested, the wrapped collector's list is handed to the compressor, which produces the
 * final list and reports to the same reporter.
 */
package com.syratec.cc.geo.processing;

import com.syratec.cc.geo.compressor.RowCompressor;
import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.validation.BadRowReporter;
import com.google.common.base.Preconditions;

import java.util.List;

/**
 *
 * A collector of geo data rows which compresses data by provided strategies.
 *
 * Strategies might treat some rows as redundant, thereby removing them from result.
 *
 */
public class CompressingCollector implements RowCollector {
    private final RowCollector original;
    private final RowCompressor rowCompressor;

    private CompressingCollector(RowCollector original, RowCompressor rowCompressor) {
        this.original = original;
        this.rowCompressor = rowCompressor;
    }

    public static RowCollector create(RowCollector original, RowCompressor rowCompressor) {
        Preconditions.checkNotNull(original);
        Preconditions.checkNotNull(rowCompressor);

        return new CompressingCollector(original, rowCompressor);
    }

    @Override
    public void consume(Row row) {
        original.consume(row);
    }

    @Override
    public List<Row> getCollected(final BadRowReporter badRowReporter) {
        // The wrapped collector finishes first, so its bad rows are reported before the compressor
        // runs. The compressor's output, not the wrapped list, is returned.
        List<Row> unambiguousRows = original.getCollected(badRowReporter);
        return rowCompressor.compress(unambiguousRows, badRowReporter);
    }

    @Override
    public void close() throws Exception {
        original.close();
    }
}
