/*
 * Collects build identifiers, edition and title strings, and software names as static constants,
 * plus helpers that format window titles and cut a version down to its first two parts. Static
 * fields initialize from top to bottom. VERSION_ID comes from a method call, so it is not a
 * compile-time constant and stays null until its own line runs. The title fields built with
 * applicationTitle must therefore stay below it, or they would embed the text "null".
 */
package com.syratec.cc;

public class Version {
    public static final String VERSION_ID = getVersion("130.301.0");
    public static final String BUILD_ID = "22082022-dh01_nn-130.301.0";
    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
    public static final String BUILD_VENDOR = "Examplesoft";
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Examplesoft Inc. All Rights Reserved.";
    public static final String BUILD_DSTAMP = "20220822";
    public static final String BUILD_TSTAMP = "1556";
    public static final String BUILD_TODAY = "August 22 2022";
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";

    public static final String BUILD_WS = "130.301.0";
    public static final String BUILD_SOFTPHONE = "8.0.10";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.10";
    public static final String BUILD_WEB_AGENT = "130.301.0";
    public static final String BUILD_LAUNCHER = "130.301.0";

    public static final String TITLE = "Virtual Contact Center";

    public static final String SHORT_TITLE = "VCC";
    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";

    /**
     * These three fields yield "VCC Agent", "Virtual Contact Center - Supervisor v130.301.0" and
     * "VCC Supervisor".
     */
    public static final String AGENT_TITLE = applicationShortTitle(AGENT);
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);
    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "130.301.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "130.301.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "130.301.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "130.301.0";
    public static final String BUILD_FIVE9_SCC = "130.301.0";

    /**
     * The title of the window.
     *
     * @param software The title of the software
     * @param version  The version of the software
     *
     * @return The title of the window
     */
    public static String title(String software, String version) {
        // title("Agent", "1.2") yields "Agent v1.2"; a null argument appears as the text "null".
        return software + " v" + version;
    }

    /**
     * Returns a major version from full version
     *
     * @param version
     * full version in X.Y.Z format
     * @return
     * Major version in X.Y format
     */
    public static String getMajorVersion(String version) {
        int pos = 0;
        int count = 0;
        // Reads characters until it is just past the second dot or at the end of the string.
        while (pos < version.length() && count < 2) {
            count += (version.charAt(pos++) == '.'? 1 : 0);
        }
        // For "130.301.0" the second dot is at index 7, so pos ends at 8 and substring(0, 7) gives
        // "130.301". An empty string throws, because the end index is -1.
        return version.substring(0, pos - 1);
    }

    private static String applicationTitle(String application) {
        return TITLE + " - " + application + " v" + VERSION_ID;
    }

    private static String applicationShortTitle(String application) {
        return SHORT_TITLE + " " + application;
    }

    /**
     * Returns its argument unchanged, so VERSION_ID equals the literal passed in at its
     * declaration.
     */
    private static String getVersion(String moduleVersion){
        return moduleVersion;
    }
}
