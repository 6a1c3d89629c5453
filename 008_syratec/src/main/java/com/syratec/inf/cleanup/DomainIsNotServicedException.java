/*
 * A CleanupRequestException subtype that only passes its message on.
 */
package com.syratec.inf.cleanup;

public class DomainIsNotServicedException extends CleanupRequestException {
	public DomainIsNotServicedException(String message)
	{
		super(message);
	}
}
