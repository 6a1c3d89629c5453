/*
 * Collects build metadata and display strings as static constants, plus helpers that format titles
 * and trim version strings. Most values are string literals. VERSION_ID and the three derived
 * title fields are computed when the class initializes, in declaration order, so the title helpers
 * see VERSION_ID already set.
 */
package com.syratec.cc;

public class Version
{
    /**
     * Because the value comes from a method call rather than a literal, VERSION_ID is not a
     * compile-time constant, so other classes read it from this class at run time instead of
     * copying the literal into their own code.
     */
    public static final String VERSION_ID        = getVersion("13.0.72");
    public static final String BUILD_ID          = "12082022-dh01_nn-13.0.72";
    public static final String BUILD_EDITION     = "Service Edition";
    public static final String BUILD_SA_EDITION  = "Enterprise Edition";
    public static final String BUILD_VENDOR      = "ExampleVendor";
    public static final String BUILD_COPYRIGHT   = "Copyright (c) 2001-2022 ExampleVendor Inc. All Rights Reserved.";
    public static final String BUILD_DSTAMP      = "20220812";
    public static final String BUILD_TSTAMP      = "1257";
    public static final String BUILD_TODAY       = "August 12 2022";
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";
    public static final String BUILD_WS          = "13.0.00";
    public static final String BUILD_SOFTPHONE   = "8.0.70";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.70";
    public static final String BUILD_WEB_AGENT   = "13.0.72";
    public static final String BUILD_LAUNCHER    = "13.0.70";

    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";
    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR  = "Administrator";
    public static final String DOMAIN_SUPERVISOR     = "Supervisor";
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";

    /**
     * These run during static initialization and must stay below VERSION_ID, which
     * applicationTitle reads. For example, DOMAIN_SUPERVISOR_TITLE becomes "Virtual Contact Center
     * - Supervisor v13.0.72" and AGENT_TITLE becomes "VCC Agent".
     */
    public static final String AGENT_TITLE        = applicationShortTitle(AGENT);
    public static final String DOMAIN_SUPERVISOR_TITLE       = applicationTitle(DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);

    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT                = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE     = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR    = "domainSupervisor";

    public static final String BUILD_SOFTPHONE_PJSIP_WIN    = "13.0.70";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS  = "13.0.70";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX  = "13.0.70";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB    = "13.0.70";

    public static final String BUILD_FIVE9_SCC    = "13.0.70";

    /**
     * Joins a name and version with " v", e.g. ("Agent", "13.0.72") gives "Agent v13.0.72".
     */
    public static String title(String title, String version) {
        return title + " v" + version;
    }

    // Returns the part of the version before the second dot, e.g. "13.0" for "13.0.72".
    public static String getMajorVersion(String version) {
        int i = 0;
        int counter = 0;

        // Scans until the second dot has been consumed, which leaves i one past that dot, so i - 1
        // excludes it. For "13.0.72", i stops at 5 and the substring keeps characters 0 to 3.
        while (i < version.length() && counter < 2) {
            if ((version.charAt(i++) == '.')) {
                ++counter;
            }
        }

        return version.substring(0, i - 1);
    }

    private static String applicationTitle(String title) {
        return TITLE +" - " + title+" v"+VERSION_ID;
    }
    private static String applicationShortTitle(String title) {
        return SHORT_TITLE+" " + title;
    }

    private static String getVersion(String version)
    {
        return version;
    }

}
