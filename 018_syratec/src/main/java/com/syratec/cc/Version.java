/*
 * Collects build, product and role identification strings as static constants and derives display
 * titles from them at class initialization. Most fields are literals, but VERSION_ID goes through
 * an identity getVersion call, so it is not a compile-time constant and is assigned in declaration
 * order. The private title builders read TITLE, SHORT_TITLE and VERSION_ID. The public title and
 * getMajorVersion helpers format or trim a version string passed in by the caller.
 */
package com.syratec.cc;

/**
 * Application version identifier
 */
public class Version {
    /**
     * Must stay declared above DOMAIN_SUPERVISOR_TITLE: as a non-constant static field it would
     * still be null when applicationTitle reads it during initialization.
     */
    public static final String VERSION_ID = getVersion("1.4030.0");
    public static final String BUILD_ID = "06072022-dh01_nn-1.4030.0";
    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
    public static final String BUILD_VENDOR = "Five9";
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Five9 Inc. All Rights Reserved.";
    public static final String BUILD_DSTAMP = "20220706";
    public static final String BUILD_TSTAMP = "1521";
    public static final String BUILD_TODAY = "July 6 2022";
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";


    public static final String BUILD_WS = "1.4030.0";
    public static final String BUILD_SOFTPHONE = "8.0.10";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.10";
    public static final String BUILD_WEB_AGENT = "1.4030.0";
    public static final String BUILD_LAUNCHER = "1.4030.0";

    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";

    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";

    public static final String AGENT_TITLE = applicationShortTitle (AGENT);
    /**
     * Yields "Virtual Contact Center - Supervisor v1.4030.0"; the short form below yields "VCC
     * Supervisor".
     */
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle (DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle (DOMAIN_SUPERVISOR);

	public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
	public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "1.4030.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "1.4030.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "1.4030.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "1.4030.0";

    public static final String BUILD_FIVE9_SCC = "1.4030.0";

    /**
     * Joins name and version with " v", so title("Agent", "2.1") gives "Agent v2.1".
     */
    public static String title (final String applicationName, final String versionId) {
        return applicationName + " v" + versionId;
    }

    // Returns the part of the version before the second dot
    public static String getMajorVersion (final String fullVersion) {
        // Scans until two dots have been consumed, leaving i just past the second dot; for
        // "1.4030.0" the loop stops at i = 7 and the result is "1.4030".
        int i = 0;
        int count = 0;
        while (i < fullVersion.length() && count < 2) count += fullVersion.charAt(i++) == '.' ? 1 : 0;
        // Ending one character before i drops the second dot; an empty input makes the end index
        // -1 and throws StringIndexOutOfBoundsException.
        return fullVersion.substring(0, i - 1);
    }

    private static String applicationTitle (final String applicationName) {
        return TITLE + " - " + applicationName + " v" + VERSION_ID;
    }

    private static String applicationShortTitle (final String applicationName) {
        return SHORT_TITLE + " " + applicationName;
    }

    private static String getVersion(String version) {
        return version;
    }
}
