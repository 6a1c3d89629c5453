/*
 * Collects build metadata as string constants: version numbers for each component, edition and
 * branding text, build date stamps and resource paths. A few titles are built at class load from
 * the base title strings and the version, through private helpers, so field order matters. Two
 * public helpers format a name with a version and cut a dotted version to its first two parts.
 */
package com.syratec.cc;

public class Version {
    /**
     * Going through a method makes this a runtime value rather than a compile-time constant, so
     * other classes read it from this class instead of copying the literal into their own
     * bytecode. It must stay declared above the derived titles that read it.
     */
    public static final String    VERSION_ID              = getVersion("13.0.75");
    public static final String    BUILD_ID                = "25082022-dh01_nn-13.0.75";
    public final static String    BUILD_EDITION           = "Service Edition";
    public final static String    BUILD_SA_EDITION        = "Enterprise Edition";
    public final static String    BUILD_VENDOR            = "Northwind";
    public final static String    BUILD_COPYRIGHT         = "Copyright (c) 2001-2022 Northwind Inc. All Rights Reserved.";
    public final static String    BUILD_DSTAMP            = "20220825";
    public final static String    BUILD_TSTAMP            = "0713";
    public final static String    BUILD_TODAY             = "August 25 2022";
    public final static String    BUILD_LOGIN_IMAGE       = "resources/images/loginlogo.png";
    public final static String    BUILD_WS                = "13.0.00";
    public final static String    BUILD_SOFTPHONE         = "8.0.70";
    public final static String    BUILD_SOFTPHONE_INSTALLER = "8.0.70";
    public final static String    BUILD_WEB_AGENT         = "13.0.75";
    public final static String    BUILD_LAUNCHER          = "13.0.70";
    public final static String    TITLE                   = "Virtual Contact Center";
    public final static String    SHORT_TITLE             = "VCC";
    public final static String    AGENT                   = "Agent";
    public final static String    DOMAIN_ADMINISTRATOR    = "Administrator";
    public final static String    DOMAIN_SUPERVISOR       = "Supervisor";
    public final static String    CLIENT_COMMON           = "Client Common";
    public final static String    AGENT_COMMON            = "Agent Common";
    /**
     * Evaluates to "VCC Agent".
     */
    public final static String    AGENT_TITLE             = applicationShortTitle(AGENT);
    /**
     * Evaluates to "Virtual Contact Center - Supervisor v13.0.75"; placed above VERSION_ID, the
     * static initializer would still see null and produce "vnull".
     */
    public final static String    DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
    public final static String    SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);

    public final static String    SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public final static String    SOFTWARE_AGENT                = "agent";
    public final static String    SOFTWARE_AGENT_WEB_BRIDGE     = "webserviceAgentBridge";
    public final static String    SOFTWARE_DOMAIN_SUPERVISOR    = "domainSupervisor";
    public final static String    BUILD_SOFTPHONE_PJSIP_WIN = "13.0.70";
    public final static String    BUILD_SOFTPHONE_PJSIP_MACOS = "13.0.70";
    public final static String    BUILD_SOFTPHONE_PJSIP_LINUX = "13.0.70";
    public final static String    BUILD_SOFTPHONE_PJSIP_LIB = "13.0.70";
    public final static String    BUILD_FIVE9_SCC = "13.0.70";
    
    /**
     * For example, "Agent" and "8.0.70" give "Agent v8.0.70".
     */
    public static String title(String name, String version) {
        return name + " v" + version;
    }
    
    private static String applicationTitle(String applicationName) {
        return TITLE + " - " + applicationName + " v" + VERSION_ID;
    }
    
    private static String applicationShortTitle(String applicationName) {
        return SHORT_TITLE + " " + applicationName;
    }

    /**
     * Returns the version up to (not including) the second dot, e.g. "a.b" for "a.b.c".
     */
    public static String getMajorVersion(String v) {
        int dotCount = 0;
        int i;
        // The loop exits once the second dot is counted, after i has already moved past it; for
        // "13.0.75" the second dot is at index 4, i ends at 5, and substring(0, 4) gives "13.0".
        for(i = 0; i < v.length() && dotCount < 2; i++) {
            if(v.charAt(i) == '.') {
                dotCount++;
            }
        }
        return v.substring(0, i - 1);
    }

    /**
     * Returns its argument unchanged.
     */
    private static String getVersion(String version) {
        return version;
    }
}
