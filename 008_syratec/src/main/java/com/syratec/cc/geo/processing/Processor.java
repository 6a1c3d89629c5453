/*
 * Row sink that writes its gathered data under a progress tracker, validates the results and
 * exposes its name, logger setter and stats.
 */
package com.syratec.cc.geo.processing;

import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.progress.ProgressTracker;
import com.syratec.cc.geo.sink.Sink;
import com.syratec.util.interfaces.Logger;

public interface Processor extends Sink<Row> {

    void writeData(ProgressTracker progressTracker) throws Exception;

    void validateResults();

    String getName();

    void setLogger(Logger logger);

    Stats getStats();

}
