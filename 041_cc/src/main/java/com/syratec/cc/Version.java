/*
 * Holds build identity constants and derives display titles from them. VERSION_ID comes from a
 * method call, so it is not a compile-time constant and is set during class initialization, in
 * declaration order. It must stay declared above DOMAIN_SUPERVISOR_TITLE, or applicationTitle
 * would read it as null.
 */
package com.syratec.cc;

public class Version {
	/**
	 * getVersion returns its argument unchanged, so this value equals the literal passed in.
	 */
	public static final String VERSION_ID = getVersion("130.261.0");
	public static final String BUILD_ID = "20052022-dh01_nn-130.261.0";
	public static final String BUILD_EDITION = "Service Edition";
	public static final String BUILD_SA_EDITION = "Enterprise Edition";
	public static final String BUILD_VENDOR = "Five9";
	public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Five9 Inc. All Rights Reserved.";
	public static final String BUILD_DSTAMP = "20220520";
	public static final String BUILD_TSTAMP = "1220";
	public static final String BUILD_TODAY = "May 20 2022";
	public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";

	public static final String BUILD_WS = "130.261.0";

	public static final String BUILD_SOFTPHONE = "8.0.10";
	public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.10";
	public static final String BUILD_WEB_AGENT = "130.261.0";
	public static final String BUILD_LAUNCHER = "130.261.0";

	public static final String TITLE = "Virtual Contact Center";
	public static final String SHORT_TITLE = "VCC";

	// Roles
	public static final String AGENT = "Agent";
	public static final String DOMAIN_ADMINISTRATOR = "Administrator";
	public static final String DOMAIN_SUPERVISOR = "Supervisor";
	public static final String CLIENT_COMMON = "Client Common";
	public static final String AGENT_COMMON = "Agent Common";

	// Titles

	public static final String AGENT_TITLE = applicationShortTitle(AGENT);
	/**
	 * The result is "Virtual Contact Center - Supervisor v" followed by VERSION_ID.
	 */
	public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
	public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);

	//Software type
	public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
	public static final String SOFTWARE_AGENT = "agent";
	public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
	public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

	public static final String BUILD_SOFTPHONE_PJSIP_WIN = "130.261.0";
	public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "130.261.0";
	public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "130.261.0";

	public static final String BUILD_SOFTPHONE_PJSIP_LIB = "130.261.0";

	//FIVE9-SCC
	public static final String BUILD_FIVE9_SCC = "130.261.0";

	// Methods
	public static String title(String description, String version) {
		StringBuilder sb = new StringBuilder();
		sb.append(description);
		sb.append(" v");
		sb.append(version);
		return sb.toString();
	}
	
	// Returns the part of the version before the second '.'
	public static String getMajorVersion(String version) {
		int pointCount = 0;
		int i = 0;
		// For "130.261.0" the loop consumes the second '.' at index 7 and leaves i at 8. With
		// fewer than two dots, it runs to the end of the string instead.
		while (i < version.length() && pointCount < 2) {
			if (version.charAt(i++) == '.') pointCount++;
		}
		// i - 1 drops the second dot, so "130.261.0" gives "130.261". Without two dots the last
		// character is cut ("1.2" gives "1."), and an empty string throws
		// StringIndexOutOfBoundsException.
		return version.substring(0, i - 1);
	}

	private static String applicationTitle(String application) {
		StringBuilder sb = new StringBuilder();
		sb.append(TITLE).append(" - ");
		sb.append(application);
		sb.append(" v");
		sb.append(VERSION_ID);
		return sb.toString();
	}

	private static String applicationShortTitle(String application) {
		StringBuilder sb = new StringBuilder();
		sb.append(SHORT_TITLE);
		sb.append(' ');
		sb.append(application);
		return sb.toString();
	}

	/**
	 * Passes the given string through as is.
	 */
	private static String getVersion(String pomVersion) {
		return pomVersion;
	}
}
