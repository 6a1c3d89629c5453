package com.syratec.cc;

/**
 * Version information of the build.
 */
public class Version {
    /**
     * Not a compile-time constant, so it is set during class initialization and must stay declared
     * above DOMAIN_SUPERVISOR_TITLE, which reads it.
     */
    public static final String VERSION_ID = getVersion("1.4091.0");

    public static final String BUILD_ID = "18082022-dh01_nn-1.4091.0";

    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";


    // Build Vendor
    public static final String BUILD_VENDOR = "Exampleco";

    // Build Copyright
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022"
        + " Exampleco Inc. All Rights Reserved.";
    // Build DSTAMP
    public static final String BUILD_DSTAMP = "20220818";
    // Build TSTAMP
    public static final String BUILD_TSTAMP = "1521";
    // Build Date
    public static final String BUILD_TODAY = "August 18 2022";
    // Class path to login image
    public static final String BUILD_LOGIN_IMAGE = 
        "resources/images/loginlogo.png";

    // Component versions
    public static final String
        BUILD_WS = "1.4091.0"; // Desktop client (Workstation)
    public static final String
        BUILD_SOFTPHONE = "8.0.20"; // Softphone client
    public static final String
        BUILD_SOFTPHONE_INSTALLER = "8.0.20";   // Softphone installer
    public static final String
        BUILD_WEB_AGENT = "1.4091.0";       // Web agent
    public static final String
        BUILD_LAUNCHER = "1.4091.0";   // Launcher
    
    // Application Titles (base only)
    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";
    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";

    // Application-specific titles
    public static final String AGENT_TITLE = applicationShortTitle(AGENT);
    /**
     * Built at class initialization from VERSION_ID, e.g. "Virtual Contact Center - Supervisor
     * v1.4091.0".
     */
    public static final String DOMAIN_SUPERVISOR_TITLE =
        applicationTitle(DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = 
        applicationShortTitle(DOMAIN_SUPERVISOR);

    // Software identifiers
    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = 
        "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";
    

    // PJSIP softphone versions
    public static final String
         BUILD_SOFTPHONE_PJSIP_WIN = "1.4091.0";
    public static final String
          BUILD_SOFTPHONE_PJSIP_MACOS = "1.4091.0";
    public static final String
          BUILD_SOFTPHONE_PJSIP_LINUX = "1.4091.0";
    public static final String
         BUILD_SOFTPHONE_PJSIP_LIB = "1.4091.0";

    /** The version of Standard Client Common related to this build */
    public static final String BUILD_FIVE9_SCC = Version.BUILD_WS;


    /**
     * Joins a section and version, e.g. title("Agent", "1.4091.0") gives "Agent v1.4091.0".
     */
    public static String title(String section, String version) {
        return section + " v" + version;
    }

    /**
     * Returns the version up to, but not including, its second point.
     */
    public static String getMajorVersion(String version) {
        int iter = 0;
        // The loop stops just after consuming the second point, leaving iter one past it.
        for (int points = 0; iter < version.length() && points < 2; iter++) {
            points += version.charAt(iter) == '.' ? 1 : 0;
        }
        // Dropping that point turns "1.4091.0" into "1.4091".
        return version.substring(0, iter - 1);
    }

    private static String applicationTitle(String application) {
        // Always stamps VERSION_ID, not the version of any single component.
        return TITLE + " - " + application + " v" + VERSION_ID;
    }

    private static String applicationShortTitle(String application) {
        // Has no version suffix, e.g. "VCC Agent".
        return SHORT_TITLE + " " + application;
    }

    /**
     * Returns the given version unchanged.
     * @param version - version string
     * @return String version
     */
    private static String getVersion(String version) {
        return version;
    }
}
