/*
 * Report execution exception for a cancelled run; as a ReportExecutionException subtype, handlers
 * catching that type also catch this one.
 */
package com.syratec.inf.report.interfaces;

public class ReportExecutionCancelledException extends ReportExecutionException {
    public ReportExecutionCancelledException()
    {
        super();
    }

    public ReportExecutionCancelledException(String msg)
    {
        super(msg);
    }

    public ReportExecutionCancelledException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ReportExecutionCancelledException(Throwable cause)
    {
        super(cause);
    }
}
