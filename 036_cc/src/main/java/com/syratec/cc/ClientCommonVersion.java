package com.syratec.cc;

public class ClientCommonVersion {
	/** The version of the Call Center Common jar that is using this class. */
	private static String BUILD_CLIENT_COMMON = Version.BUILD_WS;

	/**
	 * @return version_string
	 */
	public static String getVersion() {
		// Returns the workstation build number, so it changes only when BUILD_WS changes and this
		// class is recompiled.
		return BUILD_CLIENT_COMMON;
	}
}
