package com.syratec.cc;

/**
 * Container for VCC versions,
 * 	setup from build parameters for the official build.
 */
public class Version {

	// {{ ~ Constants definition ============================================================

	// official version of VCC
	public static final String VERSION_ID = getVersion("13.0.30");
	/**
	 * This embeds the same version string as VERSION_ID, so both need changing together.
	 */
	public static final String BUILD_ID = "08042022-dh01_nn-13.0.30";
	
	public static final String BUILD_EDITION = "Service Edition";
	public static final String BUILD_SA_EDITION = "Enterprise Edition";
	public static final String BUILD_VENDOR = "Five9";
	public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2021 Five9 Inc. All Rights Reserved.";
	/**
	 * BUILD_DSTAMP, BUILD_TSTAMP and BUILD_TODAY describe the same build in different formats.
	 */
	public static final String BUILD_DSTAMP = "20220408";
	public static final String BUILD_TSTAMP = "0957";
	public static final String BUILD_TODAY = "April 8 2022";
	public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";

	// official version of web service
	public static final String BUILD_WS = "13.0.00";

	// official version of Softphone
	public static final String BUILD_SOFTPHONE = "8.0.10";

	// official version of Softphone installer
	public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.20";
	// official version of installed web agent
	public static final String BUILD_WEB_AGENT = "13.0.30";
	// offical version of installed launcher
	public static final String BUILD_LAUNCHER = "13.0.20";
	// wording of VCC application
	public static final String TITLE = "Virtual Contact Center";
	//short wording of VCC
	public static final String SHORT_TITLE = "VCC";

	// wording for agent role
	public static final String AGENT = "Agent";

	// wording for administrator role
	public static final String DOMAIN_ADMINISTRATOR = "Administrator";

	// wording for supervisor role
	public static final String DOMAIN_SUPERVISOR = "Supervisor";

	// wording of Client Common version
	public static final String CLIENT_COMMON = "Client Common";
	public static final String AGENT_COMMON = "Agent Common";
	// }} Constants definition

	// {{ ~ Derived constants ===============================================================

	// composite application title for the agent role
	public static final String AGENT_TITLE = applicationShortTitle(AGENT);

	// composite application title for the domain supervisor role
	public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
	// composite application short title for the domain supervisor role
	public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);

	// composite software wording for domain administrator version
	public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";

	// composite software wording for agent version
	public static final String SOFTWARE_AGENT = "agent";
	public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
	// composite software wording for domain supervisor version
	public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

	// }} Derived constants


	// --------------------------------------------------------------------------------------

	// {{ ~ Build tool constants  ==========================================================

	public static final String BUILD_SOFTPHONE_PJSIP_WIN = "13.0.0";
	public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "13.0.0";
	public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "13.0.0";
	public static final String BUILD_SOFTPHONE_PJSIP_LIB = "13.0.0";
	public static final String BUILD_FIVE9_SCC = "13.0.0";

	// }} Build tool constants

	// --------------------------------------------------------------------------------------

	// {{ ~ Lib version getters =============================================================

	private static String getVersion(String version){
    	// Routing VERSION_ID through a method keeps it from being a compile-time constant, so
    	// other classes read it at runtime instead of inlining the literal.
    	return version;
    }

	// }} Lib version getters

	// --------------------------------------------------------------------------------------

	// {{ ~ Composite methods ===============================================================

	public static String title(String name, String version) {
		// For example, title("Client Common", "13.0.0") gives "Client Common v13.0.0".
		return name + " v" + version;
	}

	// cuts the version after its second point, e.g. "13.0.30" -> "13.0"
	public static String getMajorVersion(String version) {
		int count = 2;
		int i;
		// This advances i until the second '.' has been consumed, leaving i one past that dot.
		for (i = 0; i < version.length() && count > 0; count -= (version.charAt(i++) == '.') ? 1 : 0);
		// i - 1 drops the second dot: for "13.0.30" i ends at 5, giving substring(0, 4) = "13.0".
		// An empty string gives substring(0, -1), which throws.
		return version.substring(0, i - 1);
	}

	/**
	 * This runs during static initialization and reads VERSION_ID, which must stay declared above
	 * the derived constants or the title would contain "null".
	 */
	private static String applicationTitle(String applicationName) {
		// For example, Supervisor gives "Virtual Contact Center - Supervisor v13.0.30".
		return TITLE + " - " + applicationName + " v" + VERSION_ID;
	}

	private static String applicationShortTitle(String applicationName) {
		// For example, Agent gives "VCC Agent".
		return SHORT_TITLE + " " + applicationName;
	}

	// }} Composite methods
}
