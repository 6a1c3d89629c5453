package com.syratec.cti.verint.datasources;

public class DataSourceError extends Exception {

    private static final long serialVersionUID = 1L;

    public DataSourceError(String message) {
        super(message);
    }

    public DataSourceError(String message, Throwable cause) {
        super(message, cause);
    }
}
