/*
 * Reports a failure to obtain a domain's database information, built from a message, a cause, or
 * both, through HaDatabaseException.
 */
package com.syratec.ha;

public class DbInfoProviderException extends HaDatabaseException
{
	private static final long serialVersionUID = -3904459025077097929L;
	private static final String RCSID = "$Id$";

	public DbInfoProviderException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public DbInfoProviderException(String message)
	{
		super(message);
	}

	public DbInfoProviderException(Throwable cause)
	{
		super(cause);
	}

}
