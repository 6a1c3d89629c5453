/*
 * Gathers build identifiers, component versions and display names as static constants, and offers
 * helpers that build window titles and shorten version strings. Static fields are set in the order
 * they appear, so VERSION_ID is assigned before the title constants that read it through
 * applicationTitle.
 */
package com.syratec.cc;

public class Version {
    
    /**
     * VERSION_ID gets its value from a method call, so it is not a compile-time constant. It must
     * stay above DOMAIN_SUPERVISOR_TITLE, or that title would read null.
     */
    public static final String VERSION_ID = Version.getVersion("130.300.0");

    
    public static final String BUILD_ID = "19082022-dh01_nn-130.300.0";
    public static final String BUILD_EDITION = "Service Edition";
    public static final String BUILD_SA_EDITION = "Enterprise Edition";
     public static final String BUILD_VENDOR = "Five9";
    public static final String BUILD_COPYRIGHT = "Copyright (c) 2001-2022 Five9 Inc. All Rights Reserved.";   
    public static final String BUILD_DSTAMP = "20220819";
    public static final String BUILD_TSTAMP = "1531";
    public static final String BUILD_TODAY = "August 19 2022";
    public static final String BUILD_LOGIN_IMAGE = "resources/images/loginlogo.png";
    
    /**
     * The softphone and its installer use their own numbering; the other components repeat the
     * main version.
     */
    public static final String BUILD_WS = "130.300.0";
    public static final String BUILD_SOFTPHONE = "8.0.10";
    public static final String BUILD_SOFTPHONE_INSTALLER = "8.0.10";
    public static final String BUILD_WEB_AGENT = "130.300.0";
    public static final String BUILD_LAUNCHER = "130.300.0";
    
    
    public static final String TITLE = "Virtual Contact Center";
    public static final String SHORT_TITLE = "VCC";
    
    public static final String AGENT = "Agent";
    
    public static final String DOMAIN_ADMINISTRATOR = "Administrator";
    public static final String DOMAIN_SUPERVISOR = "Supervisor";
    public static final String CLIENT_COMMON = "Client Common";
    public static final String AGENT_COMMON =  "Agent Common";

    /**
     * AGENT_TITLE becomes "VCC Agent", and DOMAIN_SUPERVISOR_TITLE ends with " v130.300.0".
     */
    public static final String AGENT_TITLE = applicationShortTitle(AGENT);
    public static final String DOMAIN_SUPERVISOR_TITLE = applicationTitle(DOMAIN_SUPERVISOR);
    public static final String SHORT_DOMAIN_SUPERVISOR_TITLE = applicationShortTitle(DOMAIN_SUPERVISOR);
    
    
    /**
     * Short role identifiers, kept separate from the display names above.
     */
    public static final String SOFTWARE_DOMAIN_ADMINISTRATOR = "domainAdmin";
    public static final String SOFTWARE_AGENT = "agent";
    public static final String SOFTWARE_AGENT_WEB_BRIDGE = "webserviceAgentBridge";
    public static final String SOFTWARE_DOMAIN_SUPERVISOR = "domainSupervisor";        
    
    
    /**
     * Joins the name and version with " v": title("Agent", "1.2") gives "Agent v1.2". A null
     * argument is joined as the text "null".
     */
    public static String title(final String application_name, final String version) {
        return application_name + " v" + version;
    }
    
    private static String applicationTitle(String applicationName) {
        return TITLE + " - " + applicationName + " v"+VERSION_ID; // with version
    }

    private static String applicationShortTitle(String applicationName) {
        return SHORT_TITLE + " " + applicationName; // without version
    }
    
    /**
     * Returns its argument unchanged.
     */
    private static String getVersion(String version){
        return version;
    }
    
    // keeps the part of the version before its second '.'
    public static String getMajorVersion(final String version) {
        int p = 0;
        // p is incremented after each check, so the loop ends with p one past the second '.'. For
        // "130.300.0" the dots are at 3 and 7, p ends at 8, and the result is "130.300".
        for (int d=0; p<version.length() && d < 2; p++) {
            if (version.charAt(p) == '.') {
                ++d;
            }
        }
        // A null version fails earlier, at version.length(). An empty version makes p - 1
        // negative, and substring then throws.
        return version.substring(0, p - 1);
    }
    
    // pjsip versions
    public static final String BUILD_SOFTPHONE_PJSIP_WIN = "130.300.0";
    /**
     * Every platform build and the library build carry the main version string.
     */
    public static final String BUILD_SOFTPHONE_PJSIP_MACOS = "130.300.0";
    
    // linux & lib
    public static final String BUILD_SOFTPHONE_PJSIP_LINUX = "130.300.0";
    public static final String BUILD_SOFTPHONE_PJSIP_LIB = "130.300.0";
    
    // five9Scc
    public static final String BUILD_FIVE9_SCC = "130.300.0";
}
