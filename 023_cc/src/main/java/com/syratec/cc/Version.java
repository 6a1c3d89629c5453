/*
 * Holds build, edition and component version constants as static fields, plus helpers that format
 * application titles from them. The title constants are built during class initialization by
 * calling the private helpers, so they depend on VERSION_ID already being set above them.
 * getMajorVersion and title are public utilities that work on whatever version string is passed in
 * and read no class state.
 */
package com.syratec.cc;

public class Version {

    /**
     * Set through a method call, so this is not a compile-time constant; it must stay declared
     * before the title fields below, which read it during static initialization and would
     * otherwise see null.
     */
    public static final String VERSION_ID = getVersion("1.4068.0");

    public static final String BUILD_ID = "03082022-dh01_nn-1.4068.0";
    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
    public static final String BUILD_VENDOR = "Five9";
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Five9 Inc. All Rights Reserved.";
    public static final String BUILD_DSTAMP = "20220803";
    public static final String BUILD_TSTAMP = "1521";
    public static final String BUILD_TODAY = "August 3 2022";
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";

    // Individual Component Versions
    public static final String BUILD_WS = "1.4068.0";
    public static final String BUILD_SOFTPHONE = "8.0.20";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.20";
    public static final String BUILD_WEB_AGENT = "1.4068.0";
    public static final String BUILD_LAUNCHER  = "1.4068.0";

    // Application specific names
    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";

    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";

    public static final String AGENT_TITLE = applicationShortTitle(AGENT);
    /**
     * Yields "Virtual Contact Center - Supervisor v1.4068.0" from the current VERSION_ID.
     */
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);

    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

    // Softphone PJSIP Build versions
    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "1.4068.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "1.4068.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "1.4068.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "1.4068.0";

    // SCC build version
    public static final String BUILD_FIVE9_SCC = "1.4068.0";

    /**
     * Joins with " v", e.g. ("Agent", "1.2") gives "Agent v1.2".
     */
    public static String title(String name, String version) {
        return name + " v" + version;
    }

    // Returns the text before the second '.' of the version
    public static String getMajorVersion(String version) {
        int index = 0;
        int dots = 0;
        // Stops once two dots are seen, leaving index one past the second dot; for "1.4068.0"
        // index ends at 7 and the substring is "1.4068".
        while (index < version.length() && dots < 2) {
            dots += version.charAt(index++) == '.' ? 1 : 0;
        }
        // An empty version leaves index at 0, so substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        return version.substring(0, index - 1);
    }

    private static String applicationTitle(String applicationName) {
        return TITLE + " - " + applicationName + " v" + VERSION_ID;
    }

    private static String applicationShortTitle(String applicationName) {
        return SHORT_TITLE + " " + applicationName;
    }

    /**
     * Returns its argument unchanged; called only to initialise VERSION_ID.
     */
    private static String getVersion(String version) {
        return version;
    }
}
