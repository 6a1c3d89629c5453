/*
 * Report exception for a report session that cannot be found; four constructors forward message,
 * cause, both or none unchanged to ReportException.
 */
package com.syratec.inf.report.interfaces;

public class ReportSessionNotFoundException extends ReportException {
    public ReportSessionNotFoundException()
    {
        super();
    }

    public ReportSessionNotFoundException(String msg)
    {
        super(msg);
    }

    public ReportSessionNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ReportSessionNotFoundException(Throwable cause)
    {
        super(cause);
    }
}
