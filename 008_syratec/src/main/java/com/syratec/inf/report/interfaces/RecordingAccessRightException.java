/*
 * Report exception for recording access rights, built with or without a message.
 */
package com.syratec.inf.report.interfaces;

public class RecordingAccessRightException extends ReportException
{

    public RecordingAccessRightException()
    {
        super();
    }

    public RecordingAccessRightException(String msg)
    {
        super(msg);
    }
}
