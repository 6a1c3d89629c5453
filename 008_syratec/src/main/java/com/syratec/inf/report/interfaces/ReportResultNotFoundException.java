/*
 * Report exception for a report result that is not found; its four constructors forward message,
 * cause, both or none unchanged to ReportException.
 */
package com.syratec.inf.report.interfaces;

public class ReportResultNotFoundException extends ReportException {

    public ReportResultNotFoundException() {
        super();
    }

    public ReportResultNotFoundException(String msg) {
        super(msg);
    }

    public ReportResultNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReportResultNotFoundException(Throwable cause) {
        super(cause);
    }
}
