/*
 * Holds the supervisor build version as a private static string and exposes it through a single
 * static getter.
 */
package com.syratec.cc;

//*****************************************************************************
//FILE				: 	SupervisorVersion.java
//
//SUBJECT	:	Supervisor build version
//*****************************************************************************
public class SupervisorVersion
{
	private static String BUILD_DOMAIN_SUPERVISOR = "1.4070.0";
	
	/**
	 * Returns the stored string unchanged, without parsing its dotted parts.
	 */
	public static String getVersion()
	{
		return(BUILD_DOMAIN_SUPERVISOR);
	}

}
