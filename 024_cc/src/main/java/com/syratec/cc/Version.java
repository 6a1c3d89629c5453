/*
 * Gathers build identifiers, edition and product labels, and component version strings as static
 * constants for display and version checks. A few constants are built by helper methods while the
 * class loads, so the order they are declared in matters. getMajorVersion trims a dotted version
 * to its first two parts.
 */
package com.syratec.cc;

public class Version {
    
    /**
     * Joins a title and a version with " v", so ("Agent", "2.1") gives "Agent v2.1"; the inputs
     * are not checked before joining.
     */
    public static String title(String ap_title, String ap_version) {
    	return ap_title + " v" + ap_version;
    }
    
    /**
     * The value comes from a method call, so it is not a compile-time constant and is assigned in
     * declaration order while the class initializes; it must stay above the titles that read it.
     */
    public static final String VERSION_ID = getVersion("1.4092.0");
    public static final String BUILD_ID = "20082022-dh01_nn-1.4092.0";
    public static final String BUILD_EDITION ="Service Edition";
    public static final String BUILD_SA_EDITION ="Enterprise Edition";

    public static final String BUILD_VENDOR="Northwind Contact";
    public static final String BUILD_COPYRIGHT="Copyright (c) 2001-2022 Northwind Contact Ltd. All Rights Reserved.";

    public static final String BUILD_DSTAMP = "20220820";
    public static final String BUILD_TSTAMP = "0923";
    public static final String BUILD_TODAY = "August 20 2022";
    public static final String BUILD_LOGIN_IMAGE="resources/images/loginlogo.png";

    public static final String BUILD_WS="1.4092.0";
    public static final String BUILD_SOFTPHONE="8.0.20";
    public static final String BUILD_SOFTPHONE_INSTALLER="8.0.20";
    public static final String BUILD_WEB_AGENT="1.4092.0";
    public static final String BUILD_LAUNCHER="1.4092.0";

    public static final String TITLE="Virtual Contact Center";
    public static final String SHORT_TITLE="VCC";
    public static final String AGENT="Agent";
    public static final String DOMAIN_ADMINISTRATOR="Administrator";
    public static final String DOMAIN_SUPERVISOR="Supervisor";


    public static final String CLIENT_COMMON="Client Common";
    public static final String AGENT_COMMON="Agent Common";

    public static final String AGENT_TITLE=applicationShortTitle(AGENT);
    /**
     * Evaluates to "Virtual Contact Center - Supervisor v" followed by VERSION_ID, which is
     * already set because it is declared earlier.
     */
    public static final String DOMAIN_SUPERVISOR_TITLE=applicationTitle(DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE=applicationShortTitle(DOMAIN_SUPERVISOR);

    public static final String  SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String  SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String  SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";


    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "1.4092.0";
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "1.4092.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "1.4092.0";
    
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "1.4092.0";

    public static final String BUILD_FIVE9_SCC = "1.4092.0";

    private static String getVersion(String version) {
        return version;
    }

    // Returns the part of the version before the second dot, e.g. "1.4092.0" -> "1.4092".
    public static String getMajorVersion(String version) {
        int i=0;
        int p = 0;
        // Walks forward counting dots; after the step that consumes the second dot, i points one
        // past it and the loop stops.
        while (i<version.length() && p<2) {
            p += version.charAt(i++) == '.' ? 1 : 0;
        }
        // Here i-1 is the index of the second dot, so the substring ends just before it.
        return version.substring(0, i-1);
    }

    /**
     * The prefix is written out as a literal rather than read from TITLE, and the result ends with
     * VERSION_ID.
     */
    private static String applicationTitle(String appTitle) {
        return "Virtual Contact Center - " + appTitle + " v" + VERSION_ID;
    }

    private static String applicationShortTitle(String appTitle) {
        return "VCC " + appTitle;
    }
}
