/*
 * Holds build identity constants (version numbers, edition labels, build stamps, titles and
 * software identifiers) and helpers that build display strings from them. Some title constants are
 * computed during static initialization from other fields, so the order in which those fields are
 * declared matters.
 */
package com.syratec.cc;

public class Version {
	/**
	 * Set through a method call, so it is not a compile-time constant, and other classes read its
	 * value at run time instead of inlining it.
	 */
	public static final String VERSION_ID = getVersion("130.274.0");

	public static final String BUILD_ID = "06072022-dh01_nn-130.274.0";
	public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
	public static final String BUILD_VENDOR = "Acme";
	public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Acme Inc. All Rights Reserved.";

	public static final String BUILD_DSTAMP = "20220706";
	public static final String BUILD_TSTAMP = "1554";
	public static final String BUILD_TODAY = "July 6 2022";

	public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";

	public static final String BUILD_WS = "130.274.0";
	public static final String BUILD_SOFTPHONE = "8.0.10";
	public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.10";
    public static final String BUILD_WEB_AGENT = "130.274.0";
    public static final String BUILD_LAUNCHER = "130.274.0";

	public static final String TITLE = "Virtual Contact Center";
	public static final String SHORT_TITLE = "VCC";

	public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";

	/**
	 * Yields "VCC Agent".
	 */
	public static final String AGENT_TITLE = applicationShortTitle(AGENT);
	/**
	 * Evaluated during class initialization and needs VERSION_ID, declared above, to be set
	 * already; it yields "Virtual Contact Center - Supervisor v130.274.0".
	 */
	public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
	public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);

	public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
	public static final String SOFTWARE_AGENT = "agent";
	public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
	public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

	//Native libraries versions
	public static final String BUILD_SOFTPHONE_PJSIP_WIN = "130.274.0";
	public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "130.274.0";
	public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "130.274.0";
	public static final String BUILD_SOFTPHONE_PJSIP_LIB = "130.274.0";

    public static final String BUILD_FIVE9_SCC = "130.274.0";

	/**
	 * For example, title("Agent", "130.274.0") gives "Agent v130.274.0".
	 */
	public static String title(String name, String version) {
		return name + " v" + version;
	}

	// Returns the part of the version before the second '.'
	public static String getMajorVersion(String version) {
		// i counts the characters consumed, and the loop stops just after the second dot; for
		// "130.274.0", i ends at 8 and substring(0, 7) returns "130.274".
		int i = 0;
		int tokens = 0;
		while (i < version.length() && tokens < 2) {
			if (version.charAt(i++) == '.') {
				tokens++;
			}
		}
		// i - 1 drops the last consumed character, the dot; an empty version makes this -1, and
		// substring throws.
		return version.substring(0, i - 1);
	}

	private static String applicationTitle(String application) {
		return TITLE + " - " + application + " v" + VERSION_ID;
	}

	private static String applicationShortTitle(String application) {
		return SHORT_TITLE + " " + application;
	}

	/**
	 * Returns the argument unchanged.
	 */
	private static String getVersion(String value) {
		return value;
	}
}
