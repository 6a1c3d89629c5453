package com.syratec.cti.verint.datasources;

public class DataSourceTransportException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataSourceTransportException(String message) {
        super(message);
    }

    public DataSourceTransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
