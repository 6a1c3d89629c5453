/*
 * Shrinks a list of rows, passing rejected rows to the given reporter.
 */
package com.syratec.cc.geo.compressor;

import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.validation.BadRowReporter;

import java.util.List;

public interface RowCompressor {

    List<Row> compress(List<Row> rows, BadRowReporter badRowReporter);
}
