/*
 * Report exception for an invalid report definition value; its four constructors pass the message,
 * the cause, both or neither straight to ReportException.
 */
package com.syratec.inf.report.interfaces;

public class InvalidReportDefinitionValueException extends ReportException {
    public InvalidReportDefinitionValueException()
    {
        super();
    }

    public InvalidReportDefinitionValueException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public InvalidReportDefinitionValueException(String msg)
    {
        super(msg);
    }

    public InvalidReportDefinitionValueException(Throwable cause)
    {
        super(cause);
    }
}
