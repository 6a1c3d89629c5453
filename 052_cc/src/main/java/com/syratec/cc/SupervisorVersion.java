/*
 * Holds one fixed build version string and returns it to callers unchanged.
 */
package com.syratec.cc;

public class SupervisorVersion
{
	private static String BUILD_DOMAIN_SUPERVISOR = "1.4066.0"; 
	
	public static String getVersion() 
	{
		return(BUILD_DOMAIN_SUPERVISOR);
	}		
	
}
