/*
 * Exception for file-transfer credential problems that carries a FailCause saying which check
 * failed.
 */
package com.syratec.inf.fileTransfer.common;

import java.io.IOException;

public class FTCredentialException extends IOException
{
	public enum FailCause
	{	EMPTY_HOSTNAME
	,	INVALID_CERTIFICATE
	}
	
	private final FailCause failCause;

	public FTCredentialException(FailCause failCause, String msg)
	{	super(msg);
		this.failCause = failCause;
	}

	public FTCredentialException(FailCause failCause, String msg, Throwable cause)
	{	this(failCause,msg);
		if(cause != null)
			initCause(cause);
	}

	public FailCause getFailCause() {
		return failCause;
	}

	public String getMessage() 
	{
		// The cause name is appended, so message "bad host" with EMPTY_HOSTNAME reads "bad host :
		// EMPTY_HOSTNAME".
		return super.getMessage() + " : " + getFailCause().toString();
	}
	
}
