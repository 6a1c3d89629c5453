/*
 * Report exception for report service access; its four constructors pass message, cause, both or
 * neither straight to ReportException.
 */
package com.syratec.inf.report.interfaces;

public class ReportServiceAccessException extends ReportException {
    public ReportServiceAccessException() {
        super();
    }

    public ReportServiceAccessException(String msg) {
        super(msg);
    }

    public ReportServiceAccessException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReportServiceAccessException(Throwable cause) {
        super(cause);
    }
}
