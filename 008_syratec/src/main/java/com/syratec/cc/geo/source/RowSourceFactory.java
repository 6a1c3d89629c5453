package com.syratec.cc.geo.source;

import com.syratec.cc.geo.data.Row;

/**
 * <p>
 * RowSourceFactory interface.</p>
 */
public interface RowSourceFactory {

    /**
     * <p>
     * newSource.</p>
     *
     * @return a {@link com.syratec.cc.geo.source.Source} object.
     */
    Source<Row> newSource() throws Exception;

}
