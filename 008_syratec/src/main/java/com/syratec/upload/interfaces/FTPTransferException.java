package com.syratec.upload.interfaces;

import java.io.IOException;

/**
 * A step of an FTP transfer failed on an open connection; the fail cause tells which.
 */
public class FTPTransferException extends IOException
{
	private static final long serialVersionUID = 1L;

	public enum FailCause
	{	FAILED_TO_CREATE_DIRECTORY
	,	FAILED_TO_CHANGE_DIRECTORY
	,	FAILED_TO_CREATE_FILE
	}

	private final FailCause failCause;

	public FTPTransferException(FailCause failCause, String msg)
	{	super(msg);
		this.failCause = failCause;
	}

	public FTPTransferException(FailCause failCause, String msg, Throwable cause)
	{	this(failCause,msg);
		// Same as above: initCause succeeds since the message-only constructor set no cause.
		if(cause != null)
			initCause(cause);
	}

	/**
	 * The fail cause is appended to the message, e.g. "mkdir failed : FAILED_TO_CREATE_DIRECTORY".
	 */
	public String getMessage()
	{
		return super.getMessage() + " : " + failCause;
	}
}
