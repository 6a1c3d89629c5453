/*
 * Holds a fixed build version string returned by a static getter.
 */
package com.syratec.cc;

public class SupervisorVersion {
	private static String BUILD_DOMAIN_SUPERVISOR = "13.0.2";
	
	public static String getVersion() {
		return BUILD_DOMAIN_SUPERVISOR;
	}
}
