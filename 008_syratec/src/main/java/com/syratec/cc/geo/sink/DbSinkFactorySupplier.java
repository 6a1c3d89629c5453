package com.syratec.cc.geo.sink;

import com.syratec.cc.geo.db.DbTable;

/**
 * <p>
 * DbSinkFactorySupplier interface.</p>
 */
public interface DbSinkFactorySupplier {

    /**
     * <p>
     * create.</p>
     *
     * @param table a {@link com.syratec.cc.geo.db.DbTable} object.
     * @param sinkName a {@link java.lang.String} object.
     * @return a {@link com.syratec.cc.geo.sink.RowSinkFactory} object.
     */
    RowSinkFactory create(DbTable table, String sinkName);
}
