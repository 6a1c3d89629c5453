/*
 * Holds build metadata as constants and derives application titles from them. Most values are
 * literals, but VERSION_ID passes through getVersion and the agent and supervisor titles are built
 * during class initialization by private helpers, so declaration order matters. getMajorVersion
 * trims a dotted version to its first two parts.
 */
package com.syratec.cc;

public class Version {

    /**
     * Because VERSION_ID comes from a method call it is not a compile-time constant, so it is set
     * during class initialization rather than inlined into callers.
     */
    public static final String VERSION_ID = getVersion("1.4070.0");
    public static final String BUILD_ID = "04082022-dh01_nn-1.4070.0";
    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
    public static final String BUILD_VENDOR = "Examplecorp";
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Examplecorp Inc. All Rights Reserved.";
    public static final String BUILD_DSTAMP = "20220804";
    public static final String BUILD_TSTAMP = "1521";
    public static final String BUILD_TODAY = "August 4 2022";
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";
    public static final String BUILD_WS = "1.4070.0";
    public static final String BUILD_SOFTPHONE = "8.0.20";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.20";
    public static final String BUILD_WEB_AGENT = "1.4070.0";
    public static final String BUILD_LAUNCHER = "1.4070.0";
    
    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";
    
    public static final String AGENT = "Agent";
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON = "Agent Common";
    
    /**
     * Static initializers run in textual order, so these titles must stay below VERSION_ID; placed
     * above it, applicationTitle would read null.
     */
    public static final String AGENT_TITLE = applicationShortTitle(AGENT);
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);
    
    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";

    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "1.4070.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "1.4070.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "1.4070.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "1.4070.0";
	public static final String BUILD_FIVE9_SCC = "1.4070.0";


    /**
     * Joins name and version with " v", e.g. title("Agent", "1.4070.0") gives "Agent v1.4070.0".
     */
    public static String title( String application, String version) {
        return application + " v" + version;
    }

    // Returns the part before the second dot, e.g. "1.4070" for "1.4070.0"
    public static String getMajorVersion(String version) {
        int pos = 0;
        int points = 0;
        // Each character is consumed before testing, so the loop stops with pos one past the
        // second dot; for "1.4070.0" the dots sit at 1 and 6, pos ends at 7 and substring(0, 6)
        // drops the dot.
        while ((pos < version.length()) && (points < 2)) {
            if (version.charAt(pos++) == '.') {
                points++;
            }
        }
        return version.substring(0, pos - 1);
    }
    
    private static String applicationTitle(String app) {
        // For DOMAIN_SUPERVISOR this yields "Virtual Contact Center - Supervisor v1.4070.0".
        return TITLE + " - " + app + " v" + VERSION_ID;
    }

    private static String applicationShortTitle(String app) {
        // Omits the version, e.g. "VCC Agent" for AGENT.
        return SHORT_TITLE + " " + app;
    }
    
    private static String getVersion(String version) {
        return version;
    }
}
