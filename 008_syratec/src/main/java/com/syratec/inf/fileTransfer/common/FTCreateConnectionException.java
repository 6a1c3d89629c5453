/*
 * An IOException for a connection that could not be opened; it carries a fail cause naming the
 * step that failed, and getMessage appends that cause to the message text.
 */
package com.syratec.inf.fileTransfer.common;

import java.io.IOException;

/**
 * Opening a file transfer connection failed; the fail cause tells at which step.
 */
public class FTCreateConnectionException extends IOException
{
	private static final long serialVersionUID = 1L;

	public enum FailCause
	{	HOST_UNKNOWN
	,	HOST_UNREACHABLE
	,	FTP_SERVER_DIDNT_REPLY
	,	FTP_SERVER_NEGATIVE_REPLY
	,	LOGIN_FAIL
	,	SETTING_OPTION_FAIL
	,	LOW_LEVEL_ERROR
	}

	private final FailCause failCause;

	public FTCreateConnectionException(FailCause failCause, String msg)
	{	super(msg);
		this.failCause = failCause;
	}

	public FTCreateConnectionException(FailCause failCause, String msg, Throwable cause)
	{	this(failCause,msg);
		// initCause is called only for a non-null cause.
		if(cause != null)
			initCause(cause);
	}

	public String getMessage()
	{
		// E.g. "login refused" with LOGIN_FAIL reads "login refused : LOGIN_FAIL".
		return super.getMessage() + " : " + failCause;
	}
}
