package com.syratec.cti.verint.datasources;

/**
 * The Enterprise Manager could not be reached.
 */
public class DataSourceTransportException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * ProxyDataSource keeps this exception and rethrows it until its retry time.
     */
    public DataSourceTransportException(String message) {
        super(message);
    }
}
