/*
 * Report exception for a report folder that cannot be found; four constructors forward message,
 * cause, both or none unchanged to ReportException.
 */
package com.syratec.inf.report.interfaces;

public class ReportFolderNotFoundException extends ReportException {
    public ReportFolderNotFoundException()
    {
        super();
    }

    public ReportFolderNotFoundException(String msg)
    {
        super(msg);
    }

    public ReportFolderNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ReportFolderNotFoundException(Throwable cause)
    {
        super(cause);
    }
}
