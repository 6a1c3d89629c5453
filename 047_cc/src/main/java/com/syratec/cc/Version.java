/*
 * Collects build metadata, product titles and software identifiers as static string constants,
 * along with helpers that format titles and shorten version strings. The composed titles are built
 * during class initialization from TITLE, SHORT_TITLE and VERSION_ID, so they need those fields to
 * be set first. title and getMajorVersion are pure string helpers that read no shared state.
 */
package com.syratec.cc;

public class Version {
    /**
     * Passing the literal through getVersion keeps this field from being a compile-time constant,
     * so other classes read it at run time rather than inlining it. It must stay declared above
     * the titles that read it.
     */
    public static final String VERSION_ID = getVersion("1.4099.0");
    // Format (ddMMyyyy-shortName-VERSION_ID)
    public static final String BUILD_ID = "30082022-dh01_nn-1.4099.0";

    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";

    public static final String BUILD_VENDOR = "Five9";
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Five9 Inc. All Rights Reserved.";
    public static final String BUILD_DSTAMP = "20220830";   // format "yyyyMMdd"
    public static final String BUILD_TSTAMP = "1522";       // format "HHmm"
    public static final String BUILD_TODAY = "August 30 2022";

    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";

    public static final String BUILD_WS = "1.4099.0";

    public static final String BUILD_SOFTPHONE = "8.0.20";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.20";
    public static final String BUILD_WEB_AGENT = "1.4099.0";
    public static final String BUILD_LAUNCHER = "1.4099.0";

    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";

    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";

    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";

    /**
     * Static fields are initialised from top to bottom, so VERSION_ID is already set here;
     * AGENT_TITLE becomes "VCC Agent".
     */
    public static final String AGENT_TITLE = applicationShortTitle(AGENT);
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);


    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "1.4099.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "1.4099.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "1.4099.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "1.4099.0";
    public static final String BUILD_FIVE9_SCC = "1.4099.0";

    public static String title(String name, String version) {
        // For name "Agent" and version "2.1" this returns "Agent v2.1".
        return name + " v" + version;
    }

    // Returns the part of the version before the second dot
    public static String getMajorVersion(String fullVersion) {
        int i = 0;
        int count = 0;
        // The loop stops right after the second dot has been consumed, which leaves i one position
        // past that dot.
        for (; i < fullVersion.length() && count < 2; i++) {
            if (fullVersion.charAt(i) == '.') {
                count++;
            }
        }

        // For "1.4099.0" the second dot is at index 6 and i ends at 7, so the result is "1.4099".
        // With fewer than two dots the last character is dropped, and an empty string makes
        // substring throw StringIndexOutOfBoundsException.
        return fullVersion.substring(0, i - 1);
    }

    private static String applicationTitle(String appName) {
        // For DOMAIN_SUPERVISOR this gives "Virtual Contact Center - Supervisor v" followed by
        // VERSION_ID.
        return TITLE + " - " + appName + " v" + VERSION_ID;
    }

    private static String applicationShortTitle(String appName) {
        return SHORT_TITLE + " " + appName;
    }

    @SuppressWarnings("SameParameterValue")
    private static String getVersion(String version) {
        return version;
    }
}
