/*
 * Checked I/O failure while opening an FTP session, tagged with the step that failed; callers read
 * the tag through getFailCause, and the message carries it as well.
 */
package com.syratec.upload.interfaces;

import java.io.IOException;

/**
 * Connecting or logging in to an FTP server failed; the fail cause tells at which step.
 */
public class FTPCreateConnectionException extends IOException
{
	private static final long serialVersionUID = 1L;

	public enum FailCause
	{	HOST_UNKNOWN
	,	HOST_UNREACHABLE
	,	SOCKET_CONNECT_FAIL
	,	FTP_SERVER_DIDNT_REPLY
	,	FTP_SERVER_NEGATIVE_REPLY
	,	LOGIN_FAIL
	,	SETTING_OPTION_FAIL
	,	LOW_LEVEL_ERROR
	}

	private final FailCause failCause;

	public FTPCreateConnectionException(FailCause failCause, String msg)
	{	super(msg);
		this.failCause = failCause;
	}

	public FTPCreateConnectionException(FailCause failCause, String msg, Throwable cause)
	{	this(failCause,msg);
		// A null cause leaves the cause unset, so initCause can still be called later.
		if(cause != null)
			initCause(cause);
	}

	public FailCause getFailCause() {
		return failCause;
	}

	public String getMessage()
	{
		// Appends the cause name, e.g. "refused : LOGIN_FAIL".
		return super.getMessage() + " : " + getFailCause().toString();
	}
}
