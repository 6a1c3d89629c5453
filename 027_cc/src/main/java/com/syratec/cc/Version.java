/*
 * Holds fixed build, edition and product-name strings as public constants, and derives display
 * titles from them when the class initializes. The title constants call the private helpers, which
 * read TITLE, SHORT_TITLE and VERSION_ID, so those values must be set before the titles are built.
 * Two public helpers format a name with a version and cut a version down to its first two parts.
 */
package com.syratec.cc;

public class Version {
    /**
     * Because it is set through a method call, this is not a compile-time constant. It is assigned
     * in declaration order during class initialization, so it must stay above the titles that read
     * it.
     */
    public static final String VERSION_ID = getVersion("130.295.0");
    public static final String BUILD_ID = "16082022-dh01_nn-130.295.0";
    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
    public static final String BUILD_VENDOR = "Examplesoft";
    public static final String BUILD_COPYRIGHT= "Copyright (c) 2001-2022 Examplesoft Inc. All Rights Reserved.";
    public static final String BUILD_DSTAMP = "20220816";
    public static final String BUILD_TSTAMP = "1825";
    public static final String BUILD_TODAY = "August 16 2022";
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";
    public static final String BUILD_WS = "130.295.0";
    public static final String BUILD_SOFTPHONE = "8.0.10";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.10";
    public static final String BUILD_WEB_AGENT = "130.295.0";
    public static final String BUILD_LAUNCHER = "130.295.0";
    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";
    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";
    public static final String AGENT_TITLE = applicationShortTitle(AGENT);
    /**
     * Yields "Virtual Contact Center - Supervisor v130.295.0"; this works only because VERSION_ID
     * is declared earlier.
     */
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);
    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";
    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "130.295.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "130.295.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "130.295.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "130.295.0";
    public static final String BUILD_FIVE9_SCC = "130.295.0";

    /**
     * For example, title("VCC", "1.2") gives "VCC v1.2".
     */
    public static String title(String title, String version) {
        return title + " v" + version;
    }

    // Returns the part of the version before its second dot
    public static String getMajorVersion(String minor) {
        int dots = 0;
        int i = 0;
        // The loop stops just past the second dot, so i ends one beyond that dot's index; for
        // "130.295.0" it ends with i = 8.
        for (; i < minor.length() && dots < 2; i++) {
            dots += minor.charAt(i) == '.' ? 1 : 0;
        }
        // An input with fewer than two dots, including an empty string, is returned unchanged.
        if (dots < 2) {
            return minor;
        }
        // Drops the second dot and everything after it, so "130.295.0" becomes "130.295".
        return minor.substring(0, i-1);
    }

    private static String applicationTitle(String name) {
        return TITLE + " - " + name + " v" + VERSION_ID;
    }

    private static String applicationShortTitle(String name) {
        return SHORT_TITLE + " " + name;
    }

    private static String getVersion(String version) {
        return version;
    }
}
