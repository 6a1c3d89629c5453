/*
 * Holds the build's version, edition, product and role names as string constants, and builds
 * display titles from them. Three titles are computed during class initialization from TITLE,
 * SHORT_TITLE and VERSION_ID. Static helpers format or trim version strings for callers.
 */
package com.syratec.cc;

public class Version {


    /**
     * This field is set through a method call, so it is not a compile-time constant. Other classes
     * read it at run time instead of inlining it, and it is assigned in textual order during class
     * initialization.
     */
    public static final String VERSION_ID = getVersion("1.4073.0");

    public static final String BUILD_ID = "08082022-dh01_nn-1.4073.0";

    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
    public static final String BUILD_VENDOR = "Examplecorp";
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Examplecorp Inc. All Rights Reserved.";

    public static final String BUILD_DSTAMP = "20220808";
    public static final String BUILD_TSTAMP = "1520";
    public static final String BUILD_TODAY = "August 8 2022";

    /**
     * The path to the login image.
     */
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";

    public static final String BUILD_WS = "1.4073.0";
    public static final String BUILD_SOFTPHONE = "8.0.20";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.20";
    public static final String BUILD_WEB_AGENT = "1.4073.0";
    public static final String BUILD_LAUNCHER = "1.4073.0";
    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";

    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";
    /**
     * These titles rely on static initialization order. VERSION_ID is already assigned above, so
     * DOMAIN_SUPERVISOR_TITLE becomes "Virtual Contact Center - Supervisor v1.4073.0". Moving
     * VERSION_ID below this point would put "null" into that title. AGENT_TITLE becomes "VCC
     * Agent".
     */
    public static final String AGENT_TITLE = applicationShortTitle(Version.AGENT);
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(Version.DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(Version.DOMAIN_SUPERVISOR);

    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "1.4073.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "1.4073.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "1.4073.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "1.4073.0";
    public static final String BUILD_FIVE9_SCC = "1.4073.0";

    /**
     * Joins a title and a version with " v"; for example, title("VCC", "1.4073.0") gives "VCC
     * v1.4073.0".
     */
    public static String title(String title, String version) {
        return title + " v" + version;
    }

    /**
     * Returns the part of the version before its second dot.
     */
    public static String getMajorVersion(String version) {
        // The loop scans until the second dot is consumed, leaving i just past it, so substring(0,
        // i - 1) drops that dot. For "1.4073.0" the loop stops at i = 7 and returns "1.4073". An
        // empty string makes the end index -1 and throws StringIndexOutOfBoundsException.
        int i = 0;
        int indexes = 0;
        while (i < version.length() && indexes < 2) {
            if (version.charAt(i++) == '.') {
                indexes++;
            }
        }
        return version.substring(0, i - 1);
    }

    private static String applicationTitle(String name) {
        return Version.TITLE + " - " + name + " v" + Version.VERSION_ID;
    }

    private static String applicationShortTitle(String shortTitle) {
        return Version.SHORT_TITLE + " " + shortTitle;
    }

    /**
     * Returns its argument unchanged. Wrapping the literal in this call is what keeps VERSION_ID
     * from being treated as an inlined constant.
     */
    private static String getVersion(String version) {
        return version;
    }
}
