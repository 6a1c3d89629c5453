/*
 * Report exception for a report removal; its four constructors pass message, cause, both or
 * neither unchanged to ReportException.
 */
package com.syratec.inf.report.interfaces;

public class ReportRemoveException extends ReportException {
    public ReportRemoveException()
    {
        super();
    }

    public ReportRemoveException(String msg)
    {
        super(msg);
    }

    public ReportRemoveException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ReportRemoveException(Throwable cause)
    {
        super(cause);
    }
}
