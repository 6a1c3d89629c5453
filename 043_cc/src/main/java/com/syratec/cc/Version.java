/*
 * Holds build and product identity values as static strings, plus helpers that compose display
 * titles from them. Most values are literals, but VERSION_ID passes through getVersion. The title
 * fields are built during class initialization from TITLE, SHORT_TITLE and VERSION_ID, so their
 * declaration order matters. getMajorVersion trims a dotted version down to its first two groups.
 */
package com.syratec.cc;

/**
 * <p>Description: Contains the client and version build info. </p>
 * <p/>
 */
public class Version {
	/**
	 * Routed through getVersion, so this is not a compile-time constant, and other classes read it
	 * at run time instead of inlining the literal.
	 */
	public static final String VERSION_ID = getVersion("130.234.0");
	public static final String BUILD_ID = "17032022-dh01_nn-130.234.0";
	public static final String BUILD_EDITION = "Service Edition";
	public static final String BUILD_SA_EDITION = "Enterprise Edition";
	public static final String BUILD_VENDOR = "Acmecorp";
	public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Acmecorp Inc. All Rights Reserved.";
	public static final String BUILD_DSTAMP = "20220317";
	public static final String BUILD_TSTAMP = "1844";
	public static final String BUILD_TODAY = "March 17 2022";
	public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";
	public static final String BUILD_WS = "130.234.0";
	public static final String BUILD_SOFTPHONE = "8.0.10";
	public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.10";
	public static final String BUILD_WEB_AGENT = "130.234.0";
	public static final String BUILD_LAUNCHER = "130.234.0";

	public static final String TITLE = "Virtual Contact Center";
	public static final String SHORT_TITLE = "VCC";
	public static final String AGENT = "Agent";
	public static final String DOMAIN_ADMINISTRATOR = "Administrator";
	public static final String DOMAIN_SUPERVISOR = "Supervisor";
	public static final String CLIENT_COMMON = "Client Common";
	public static final String AGENT_COMMON = "Agent Common";

	/**
	 * Evaluates to "VCC Agent".
	 */
	public static final String AGENT_TITLE = applicationShortTitle(AGENT);

	/**
	 * Static fields initialize in declaration order, and VERSION_ID sits above this line, so this
	 * yields "Virtual Contact Center - Supervisor v130.234.0".
	 */
	public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
	public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);

	public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
	public static final String SOFTWARE_AGENT = "agent";
	public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
	public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

	/* Here we have bundled software versions */
	public static final String BUILD_SOFTPHONE_PJSIP_WIN = "130.234.0";
	public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "130.234.0";
	public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "130.234.0";
	public static final String BUILD_SOFTPHONE_PJSIP_LIB = "130.234.0";
	public static final String BUILD_FIVE9_SCC = "130.234.0";

	/**
	 * Joins a short title and a version with " v"; for example, ("VCC", "130.234.0") gives "VCC
	 * v130.234.0".
	 */
	public static String title(String shortTitleText, String version) {
		return shortTitleText + " v" + version;
	}

	/**
	 * Extracts version branch string from product version
	 * 
	 * @param version Full product version to extract branch
	 * @return First two string groups of version
	 */
	public static String getMajorVersion(String version) {
		// The loop body is empty: each pass advances index and adds one to i when the character
		// read was a dot, leaving index one past the second dot.
		int index = 0;

		// find first two '.' points to extract first two string groups of version
		for (int i = 0; index < version.length() && i < 2; i += version.charAt(index++) == '.' ? 1 : 0) {
		}
		// For "130.234.0" the loop stops with index 8, so substring(0, 7) returns "130.234"; an
		// empty string leaves index at 0 and throws StringIndexOutOfBoundsException.
		return version.substring(0, index - 1);
	}

	private static String applicationTitle(String applicationName) {
		return TITLE + " - " + applicationName + " v" + VERSION_ID;
	}

	/**
	 * Separates with a single space and, unlike applicationTitle, appends no version.
	 */
	private static String applicationShortTitle(String applicationName) {
		return SHORT_TITLE + " " + applicationName;
	}

	private static String getVersion(String version) {
		return version;
	}
}
