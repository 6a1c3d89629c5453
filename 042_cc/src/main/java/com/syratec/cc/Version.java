/*
 * Gathers build metadata as public constants: component version strings, edition labels,
 * timestamps, product titles and software identifiers. Title fields are built during class
 * initialization from the base titles and VERSION_ID, and two public helpers format or shorten
 * version strings.
 */
package com.syratec.cc;

public class Version {

    /**
     * Because the literal goes through a method call, VERSION_ID is not a compile-time constant,
     * so other classes read it from this class at run time rather than copying the literal into
     * their own code.
     */
    public static final String VERSION_ID = com.syratec.cc.Version.getVersion("130.306.0");
    public static final String BUILD_ID = "29082022-builder01-130.306.0";
    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
    public static final String BUILD_VENDOR = "Five9";
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Five9 Inc. All Rights Reserved.";

    public static final String BUILD_DSTAMP = "20220829";
    public static final String BUILD_TSTAMP = "1554";
    public static final String BUILD_TODAY = "August 29 2022";

    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";

    public static final String BUILD_WS = "130.306.0";
    public static final String BUILD_SOFTPHONE = "8.0.10";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.10";
    public static final String BUILD_WEB_AGENT = "130.306.0";
    public static final String BUILD_LAUNCHER = "130.306.0";

    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";

    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";

    public static final String AGENT_TITLE = applicationShortTitle(AGENT);
    /**
     * Static fields initialize in textual order, and VERSION_ID is declared above, so
     * applicationTitle sees its value rather than null; the result is "Virtual Contact Center -
     * Supervisor v130.306.0".
     */
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);

    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "130.306.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "130.306.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "130.306.0";

    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "130.306.0";

    public static final String BUILD_FIVE9_SCC = "130.306.0";

    /**
     * Joins name and version with " v", e.g. title("Agent", "1.2") gives "Agent v1.2"; a null
     * argument shows up as the text "null".
     */
    public static String title(final String appName, final String version) {
        return appName + " v" + version;
    }

    // Returns the part of the version before the second '.', e.g. "130.306.0" -> "130.306"
    public static String getMajorVersion(final String version) {
        int pos = 0, count = 0;
        // Stops once the second '.' has been consumed, leaving pos one past it.
        while (pos < version.length() && count < 2) {
            count += version.charAt(pos++) == '.' ? 1 : 0;
        }
        // pos - 1 drops the second dot itself; with fewer than two dots, as in "1.2" or an empty
        // string, the input comes back unchanged, while a null input throws NullPointerException
        // at version.length().
        return count < 2 ? version : version.substring(0, pos - 1);
    }

    private static String applicationTitle(final String app) {
        return TITLE + " - " + app + " v" + VERSION_ID;
    }

    private static String applicationShortTitle(final String app) {
        return SHORT_TITLE + " " + app;
    }

    /**
     * Returns its argument unchanged; its only caller is the VERSION_ID initializer.
     */
    private static String getVersion(final String version){
        return version;
    }

}
