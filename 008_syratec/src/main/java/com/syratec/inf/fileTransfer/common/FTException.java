/*
 * An IOException for a step that failed on an open transfer connection; it carries a fail cause,
 * which getMessage appends to the message.
 */
package com.syratec.inf.fileTransfer.common;

import java.io.IOException;

/**
 * A transfer step failed on an open file transfer connection; the fail cause tells which.
 */
public class FTException extends IOException
{
	private static final long serialVersionUID = 1L;

	public enum FailCause
	{	FAILED_TO_CHANGE_DIRECTORY
	,	FAILED_TO_CREATE_DIRECTORY
	,	TRANSFER_FAILED
	,	CONNECTION_REFUSED
	,	PROTOCOL_ERROR
	,	SSL_ERROR
	,	LOW_LEVEL_ERROR
	}

	private final FailCause failCause;

	public FTException(FailCause failCause, String msg)
	{	super(msg);
		this.failCause = failCause;
	}

	public FTException(FailCause failCause, String msg, Throwable cause)
	{	this(failCause,msg);
		// A null cause leaves initCause uncalled.
		if(cause != null)
			initCause(cause);
	}

	public FailCause getFailCause() {
		return failCause;
	}

	public String getMessage()
	{
		// E.g. "cd failed" with FAILED_TO_CHANGE_DIRECTORY reads "cd failed :
		// FAILED_TO_CHANGE_DIRECTORY".
		return super.getMessage() + " : " + getFailCause().toString();
	}
}
