package com.syratec.cti.verint.datasources;

/**
 * The data sources of an Enterprise Manager, by name.
 */
public interface DataSources {

    /**
     * ProxyDataSource calls this until a lookup succeeds, then keeps the result.
     */
    DataSource get(String name) throws DataSourceError, DataSourceTransportException;

    void close() throws DataSourceTransportException;
}
