/*
 * Gathers build identifiers, edition labels and component versions as static constants, plus
 * helpers that format titles and cut a version down to its first two parts. VERSION_ID is set
 * through a method call, so the title constants built from it are computed when the class
 * initializes, in declaration order.
 */
package com.syratec.cc;

public class Version {
    /**
     * Because this is a call rather than a literal, VERSION_ID is not a compile-time constant, and
     * it must stay above DOMAIN_SUPERVISOR_TITLE, whose initializer reads it.
     */
    public static final String VERSION_ID = getVersion("130.252.0");
    public static final String BUILD_ID = "30042022-dh01_nn-130.252.0";
    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
    public static final String BUILD_VENDOR = "Five9";
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Five9 Inc. All Rights Reserved.";
    public static final String BUILD_DSTAMP = "20220430";
    public static final String BUILD_TSTAMP = "1529";
    public static final String BUILD_TODAY = "April 30 2022";
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";
    public static final String BUILD_WS = "130.252.0";
    public static final String BUILD_SOFTPHONE = "8.0.10";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.10";
    public static final String BUILD_WEB_AGENT = "130.252.0";
    public static final String BUILD_LAUNCHER = "130.252.0";

    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";
    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";

    public static final String AGENT_TITLE = applicationShortTitle("Agent");
    /**
     * Yields "Virtual Contact Center - Supervisor v130.252.0".
     */
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle("Supervisor");
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle("Supervisor");
    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";
    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "130.252.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "130.252.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "130.252.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "130.252.0";
    public static final String BUILD_FIVE9_SCC = "130.252.0";


    public Version() {
    }

    /**
     * For example, title("VCC", "1.2") gives "VCC v1.2"; a null argument becomes the text "null".
     */
    public static String title(String title, String version) {
        return title + " v" + version;
    }

    // Returns the part of the version before the second dot, e.g. "130.252" for "130.252.0".
    public static String getMajorVersion(String version){
        int dotsCount = 0;
        int i = 0;
        // The loop stops just past the second dot; for "130.252.0" it ends with i = 8, after
        // reading the '.' at index 7.
        while (i < version.length() && dotsCount < 2) {
            dotsCount += (version.charAt(i++) == '.' ? 1 : 0);
        }
        // i - 1 drops that dot, so substring(0, 7) gives "130.252"; an empty string makes the end
        // index -1 and throws.
        return version.substring(0, i - 1);
    }

    private static String applicationTitle(String applicationName) {
        return "Virtual Contact Center - " + applicationName + " v" + VERSION_ID;
    }

    private static String applicationShortTitle(String applicationName) {
        return "VCC " + applicationName;
    }

    /**
     * Returns its argument unchanged; calling it keeps VERSION_ID from being a constant.
     */
    private static String getVersion(String version) {
        return version;
    }
}
