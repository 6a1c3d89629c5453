package com.syratec.cti.verint.datasources;

/**
 * The Enterprise Manager refused a request (e.g. no such device).
 */
public class DataSourceError extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so callers must handle a refusal by the EM apart from a transport failure.
     */
    public DataSourceError(String message) {
        super(message);
    }
}
