/*
 * Reports a fixed agent build version string through a static getter.
 */
package com.syratec.cc;

public class AgentVersion {

	private static String BUILD_DOMAIN_AGENT = "130.328.0";
	
	public static String getVersion(){
		return BUILD_DOMAIN_AGENT;
	}
}
