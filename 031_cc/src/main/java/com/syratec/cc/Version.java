/*
 * Holds build metadata as static string constants and derives display titles from them during
 * class initialization. The literal fields are compile-time constants. VERSION_ID and the three
 * title fields are instead computed by private helpers in declaration order, so each helper
 * depends on the fields already set above it. The public helpers title and getMajorVersion work
 * only on their arguments and read no fields.
 */
package com.syratec.cc;

public class Version {

    /**
     * Set through a method call, so this is not a compile-time constant. It must stay declared
     * above the title fields, or applicationTitle would read it as null and produce a title ending
     * in "vnull".
     */
    public static final String VERSION_ID = getVersion("130.273.0");
    public static final String BUILD_ID = "01072022-dh01_nn-130.273.0";
    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
    public static final String BUILD_VENDOR = "Five9";
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Five9 Inc. All Rights Reserved.";
    public static final String BUILD_DSTAMP = "20220701";
    public static final String BUILD_TSTAMP = "1530";
    public static final String BUILD_TODAY = "July 1 2022";
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";
    public static final String BUILD_WS = "130.273.0";
    public static final String BUILD_SOFTPHONE = "8.0.10";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.10";
    public static final String BUILD_WEB_AGENT = "130.273.0";
    public static final String BUILD_LAUNCHER = "130.273.0";
    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";
    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";

    /**
     * Yields "VCC Agent".
     */
    public static final String AGENT_TITLE = applicationShortTitle(AGENT);
    /**
     * Yields "Virtual Contact Center - Supervisor v" followed by VERSION_ID.
     */
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);

    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

    /**
     * Joins the two parts with " v", e.g. title("Agent", "2.5") gives "Agent v2.5".
     */
    public static String title(String name, String version) {
        return name + " v" + version;
    }

    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "130.273.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "130.273.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "130.273.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "130.273.0";

    public static final String BUILD_FIVE9_SCC = "130.273.0";

    // Returns the part of the version before the second '.'
    public static String getMajorVersion(String fullVersion) {
        int pos = 0;
        // The loop stops one character past the second dot, so pos - 1 leaves that dot out. For
        // "1.2.3" the dots at 1 and 3 give pos 4 and the result "1.2".
        for (int c = 0; pos < fullVersion.length() && c < 2; pos++) {
            if (fullVersion.charAt(pos) == '.') {
                c++;
            }
        }
        return fullVersion.substring(0, pos - 1);
    }

    private static String applicationTitle(String app) {
        return TITLE + " - " + app + " v" + VERSION_ID;
    }

    private static String applicationShortTitle(String app) {
        return SHORT_TITLE + " " + app;
    }

    private static String getVersion(String versionId) {
        return versionId;
    }
}
