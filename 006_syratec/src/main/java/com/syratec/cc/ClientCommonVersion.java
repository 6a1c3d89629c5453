package com.syratec.cc;

/**
 * Container for Client Common version
 * 	setup from build parameters for the official build.
 */
public class ClientCommonVersion {
	// {{ ~ Constants definition ============================================================
	// official version of client-common
	private static String BUILD_CLIENT_COMMON = "13.0.30";

	// }} Constants definition

	/**
	 * Returns official version of client-common
	 * @return String with the version
	 */
	public static String getVersion(){
		// The version is a literal set at build time; nothing in this class changes it at runtime.
		return BUILD_CLIENT_COMMON;
	}
}
